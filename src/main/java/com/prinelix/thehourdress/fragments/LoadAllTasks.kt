/*
 * Loads one page of tasks from the given URL, appends them to the fragment's tasksList and
 * refreshes the RecyclerView to match. Each call takes a new request number from requestCount, and
 * its callback drops the response if the fragment is detached or a later call has started since. A
 * successful body is parsed from its "Tasks" array into Tasks objects. Then, on the UI thread, the
 * adapter is either created on the first run or told how many rows were inserted after
 * oldListSize. A failed request or a "-1" body only hides the progress bars and clears isLoading,
 * while an empty list after parsing swaps the RecyclerView for the no-result view.
 */
package com.prinelix.thehourdress.fragments

import android.view.View
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.prinelix.thehourdress.adapters.TasksRVAdapter
import com.prinelix.thehourdress.data.Tasks
import com.prinelix.thehourdress.utls.Utls
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import org.json.JSONObject

/**
 * oldListSize should equal tasksList.size before this call, because it becomes the start position
 * of the inserted range.
 */
internal fun FragmentTasks.loadAllTasks (scope: CoroutineScope, url: String, oldListSize: Int) {
    // Counts only the rows this response appends; with oldListSize 20 and 10 parsed tasks the
    // adapter gets notifyItemRangeInserted(20, 10).
    var countInsertedRows = 0
    // The number is taken when the call is made: if call 1 is still pending when call 2 starts,
    // requestCount becomes 2 and call 1's response fails the check below and is dropped.
    val myRequest = ++requestCount
    // The returned Deferred is not awaited; the block only starts the request, and all handling
    // happens in the responseString callback.
    scope.async {
        url.httpGet()
            .responseString { _, _, result ->
                // The user may have left the screen, or a new filter replaced this request, before
                // the response arrived.
                if (!isAdded || myRequest != requestCount) return@responseString
                when (result) {
                    is Result.Failure -> {
                        requireActivity()
                            .runOnUiThread {
                                loadMoreProgressBar.visibility = View.GONE
                                progressBar.visibility = View.GONE
                                isLoading = false
                            }
                        val ex = result.getException()
                        Utls.print("error", ex.toString())
                    }
                    is Result.Success -> {
                        val json = result.get()
                        // A "-1" body adds no rows; the spinners are hidden so paging can retry.
                        if (json.trim() == "-1") {
                            requireActivity().runOnUiThread {
                                loadMoreProgressBar.visibility = View.GONE
                                progressBar.visibility = View.GONE
                                isLoading = false
                            }
                        } else {
                            try {
                                // Cleared before parsing, so the flag is released even if the
                                // parsing below throws.
                                isLoading = false
                                val jsonObject = JSONObject(json)
                                val jsonArray = jsonObject.getJSONArray("Tasks")
                                for (i in 0 until jsonArray.length()) {
                                    val obj = jsonArray.getJSONObject(i)
                                    // optInt yields 0 and optString an empty string for missing
                                    // keys, so incomplete entries still become tasks rather than
                                    // failing.
                                    val id = obj.optInt("ID")
                                    val title = obj.optString("Title")
                                    val description = obj.optString("Description")
                                    val status = obj.optString("Status")
                                    val startDate = obj.optString("Date")
                                    val creationDate = obj.optString("CreationDate")
                                    val memberID = obj.optInt("MemberID")
                                    val memberName = obj.optString("MemberName")
                                    val dateFrom = obj.optString("DateFrom")
                                    val dateTo = obj.optString("DateTo")
                                    val recurring = obj.optInt("Recurring")
                                    val Mon = obj.optInt("Mon")
                                    val Tue = obj.optInt("Tue")
                                    val Wed = obj.optInt("Wed")
                                    val Thu = obj.optInt("Thu")
                                    val Fri = obj.optInt("Fri")
                                    val Sat = obj.optInt("Sat")
                                    val Sun = obj.optInt("Sun")
                                    val color = obj.optString("Color")

                                    val task = Tasks(
                                        id,
                                        title,
                                        description,
                                        status,
                                        startDate,
                                        creationDate,
                                        memberID,
                                        memberName,
                                        dateFrom,
                                        dateTo,
                                        recurring,
                                        Mon,
                                        Tue,
                                        Wed,
                                        Thu,
                                        Fri,
                                        Sat,
                                        Sun,
                                        color
                                    )
                                    tasksList.add(task)
                                    countInsertedRows++
                                }
                                requireActivity().runOnUiThread {
                                    if (isFirstRun) {
                                        // isFirstRun turns false only when rows exist, so an empty
                                        // first page leaves later responses on this
                                        // adapter-creating branch.
                                        if (tasksList.size > 0) {
                                            isFirstRun = false
                                        }
                                        recyclerView.adapter =
                                            TasksRVAdapter(myPagePosition == 0, tasksList) {
                                                taskClicked(it)
                                            }
                                    }
                                    else {
                                        // The non-null assertion relies on the first-run branch
                                        // having set the adapter; within this function, isFirstRun
                                        // turns false only in the block that assigns it.
                                        recyclerView.adapter!!.notifyItemRangeInserted(
                                            oldListSize,
                                            countInsertedRows
                                        )
                                    }
                                    loadMoreProgressBar.visibility =
                                        View.GONE
                                    progressBar.visibility = View.GONE
                                    if (tasksList.size == 0) {
                                        recyclerView.adapter!!.notifyDataSetChanged()
                                        // Resetting the flag makes the next response build a fresh
                                        // adapter instead of range-inserting into this one.
                                        isFirstRun = true
                                        recyclerView.visibility = View.GONE
                                        noResultFound.visibility = View.VISIBLE
                                    } else {
                                        recyclerView.visibility = View.VISIBLE
                                        noResultFound.visibility = View.GONE
                                    }
                                }

                            } catch (e: Exception) {
                                // Rows appended before the exception stay in tasksList, and only
                                // the main progress bar is hidden here.
                                Utls.print("err", e.toString())

                                requireActivity()
                                    .runOnUiThread {
                                        progressBar.visibility = View.GONE
                                    }
                            }
                        }
                    }
                }
            }
    }
}
