/*
 * Runs the fragment's GetOccasions with the URL in an async coroutine on the caller's scope, never
 * awaited.
 */
package com.prinelix.thehourdress.fragments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class OccasionsRequest(private val fragment: FragmentAppointments, private val url: String)  {
    fun CoroutineScope.start() {
        async { fragment.GetOccasions(url) }
    }
}
