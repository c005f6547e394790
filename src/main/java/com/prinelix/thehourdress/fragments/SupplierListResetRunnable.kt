/*
 * Task step that ends a supplier list load like the hide step and also resets the shared
 * FuelManager. Because of that reset, getSupplierList sets the base path again on every call.
 */
package com.prinelix.thehourdress.fragments

import android.view.View
import com.github.kittinunf.fuel.core.FuelManager

internal class SupplierListResetRunnable(task: SupplierListTask) :
    TaskRunnable<SupplierListTask>(task) {
    private val request: SupplierListRequest
        get() = task.step.request!!

    override fun onRun() {

        val fragment = request.fragment

        fragment.loadMoreProgressBar.visibility = View.GONE
        fragment.isLoading = false

        fragment.progressBar.visibility = View.GONE
        FuelManager.instance.reset()
    }
}
