/*
 * Task step that ends a supplier list load without changing the list: it hides both progress
 * indicators and clears the fragment's loading flag.
 */
package com.prinelix.thehourdress.fragments

import android.view.View

internal class SupplierListHideRunnable(task: SupplierListTask) :
        TaskRunnable<SupplierListTask>(task) {
    private val request: SupplierListRequest
        get() = task.step.request!!

    override fun onRun() {

        val fragment = request.fragment

        fragment.loadMoreProgressBar.visibility = View.GONE
        fragment.isLoading = false
        fragment.progressBar.visibility = View.GONE
    }
}
