/*
 * Task step that shows newly loaded supplier payment rows. On a first run it attaches a fresh
 * adapter over the fragment's list; otherwise it reports the appended range. It then hides
 * progress and toggles the no-results label.
 */
package com.prinelix.thehourdress.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prinelix.thehourdress.adapters.SuppliersBalanceByDateRVAdapter

internal class SupplierListUpdateRunnable(task: SupplierListTask) :
        TaskRunnable<SupplierListTask>(task) {
    private val request: SupplierListRequest
        get() = task.step.request!!

    override fun onRun() {

        val fragment = request.fragment

        // isFirstRun stays true while the list is empty, so every empty response installs a new
        // adapter again.
        if (fragment.isFirstRun) {
            if (fragment.supplierList.size > 0) {
                fragment.isFirstRun = false
            }
            fragment.recyclerView.adapter =
                SuppliersBalanceByDateRVAdapter(
                    fragment.supplierList
                ) { dressID -> fragment.supplierClicked(dressID) }
        } else {
            // With oldListSize 20 and 10 inserted rows, positions 20 to 29 are notified.
            fragment.recyclerView.adapter!!
                .notifyItemRangeInserted(request.oldListSize, request.countInsertedItems.element)
        }

        fragment.loadMoreProgressBar.visibility = View.GONE
        fragment.progressBar.visibility = View.GONE
        // An empty list sets isFirstRun again, so the next response builds a new adapter.
        if (fragment.supplierList.size == 0) {
            fragment.isFirstRun = true
            fragment.recyclerView.adapter!!.notifyDataSetChanged()
            fragment.noResultFound.visibility = View.VISIBLE
        } else {
            fragment.noResultFound.visibility = View.GONE
        }

    }
}
