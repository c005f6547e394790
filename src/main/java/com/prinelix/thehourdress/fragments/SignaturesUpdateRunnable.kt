package com.prinelix.thehourdress.fragments

import android.view.View

import com.prinelix.thehourdress.adapters.SuppliersSignatureRVAdapter

/**
 * Applies a loaded page on the UI thread. While isFirstRun is set, it installs an adapter over
 * paymentsList. Otherwise it notifies only the range inserted from the old size.
 */
internal class SignaturesUpdateRunnable(private val fragment: FragmentSuppliersSignature,
                                        private val countInsertedItems: Int,
                                        private val oldListSize: Int): Runnable {
    override fun run() {
        if( fragment.isFirstRun) {

            // isFirstRun stays true while the list is empty, so a later non-empty page still
            // creates the adapter.
            if ( fragment.paymentsList.size > 0)
                 fragment.isFirstRun = false
            fragment.recyclerView.adapter =   SuppliersSignatureRVAdapter(
                 fragment.paymentsList,
                {  fragment.updateSignatureImage(it) },
                {  fragment.gotoDressDetails(it)}
            )
        } else {
            val adapter = fragment.recyclerView.adapter!!
            adapter.notifyItemRangeInserted(
                 oldListSize, countInsertedItems)
        }
         fragment.loadMoreProgressBar.visibility = View.GONE
         fragment.progressBar.visibility = View.GONE
        // An empty list re-arms isFirstRun and shows the no-results text.
        if ( fragment.paymentsList.size ==0){
             fragment.isFirstRun =true
            val adapter = fragment.recyclerView.adapter!!
            adapter.notifyDataSetChanged()
            fragment.noResultFound.visibility = View.VISIBLE
        }else{
            fragment.noResultFound.visibility = View.GONE
        }

    }
}
