package com.prinelix.thehourdress.fragments

import android.view.View

import com.github.kittinunf.fuel.core.FuelManager

/**
 * Performs the same reset as ResetPaymentsRunnable. It is used when handling the response throws.
 */
internal class ResetPaymentsRunnable2(private val fragment: FragmentSuppliersSignature): Runnable {
    override fun run() {
         fragment.loadMoreProgressBar.visibility = View.GONE
         fragment.isLoading = false
         fragment.progressBar.visibility = View.GONE
        FuelManager.instance.reset()
    }
}
