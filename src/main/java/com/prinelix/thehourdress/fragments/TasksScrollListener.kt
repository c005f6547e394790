package com.prinelix.thehourdress.fragments

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Loads the next page of tasks with the fragment's current filters when a downward scroll shows
 * the last row and no load is running.
 */
class TasksScrollListener(private val fragment: FragmentTasks) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        if (dy > 0 && !fragment.isLoading && !fragment.isLastPage &&
            layoutManager.findLastVisibleItemPosition() == fragment.tasksList.size - 1
        ) {
            fragment.isLoading = true
            fragment.loadMoreProgressBar.visibility = View.VISIBLE
            fragment.getAllTasks(
                fragment.searchText,
                fragment.loggedInMemberID,
                fragment.tasksMemberID,
                fragment.currentStatus,
                fragment.fromDateTime,
                fragment.toDateTime
            )
        }
    }
}
