/*
 * Watches the appointments list and asks FragmentAppointments for another page of entries when its
 * last row scrolls into view. It reads the fragment's isLoading, isLastPage and calendarList, and
 * sets isLoading itself.
 */
package com.prinelix.thehourdress.fragments

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Loads the next page of calendar entries when a downward scroll shows the last row and no load
 * is running.
 */
class AppointmentsScrollListener(private val fragment: FragmentAppointments) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        if (dy > 0 && !fragment.isLoading && !fragment.isLastPage &&
            layoutManager.findLastVisibleItemPosition() == fragment.calendarList.size - 1
        ) {
            // Set before the request so further scroll events during the load cannot ask for the
            // same page again.
            fragment.isLoading = true
            fragment.loadMoreProgressBar.visibility = View.VISIBLE
            fragment.getCalendarList(
                fragment.calendarType,
                fragment.occasion.toString(),
                fragment.fromDateTime,
                fragment.toDateTime,
                fragment.searchEditText.text.toString()
            )
        }
    }
}
