package com.prinelix.thehourdress.fragments

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Loads the next page of the date's payments when a downward scroll shows the last row and no
 * load is running.
 */
class SuppliersPaymentsByDateScrollListener(private val fragment: FragmentSuppliersPaymentsByDate) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        if (dy > 0 && !fragment.isLoading && !fragment.isLastPage &&
            layoutManager.findLastVisibleItemPosition() == fragment.supplierList.size - 1
        ) {
            fragment.isLoading = true
            fragment.loadMoreProgressBar.visibility = View.VISIBLE
            fragment.getSupplierList("")
        }
    }
}
