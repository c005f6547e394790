package com.prinelix.thehourdress.fragments

import android.view.View

import com.github.kittinunf.fuel.core.FuelManager

/**
 * On a failed request, hides both progress views, clears isLoading so scrolling can retry, and
 * resets FuelManager.instance. It is also used when handling the response throws.
 */
internal class ResetPaymentsRunnable(private val fragment: FragmentSuppliersSignature): Runnable {
    override fun run() {
         fragment.loadMoreProgressBar.visibility = View.GONE
         fragment.isLoading = false
         fragment.progressBar.visibility = View.GONE
        FuelManager.instance.reset()

    }
}
