/*
 * Handles the Fuel string response for one page of suppliers and updates SupplierListTask's loader
 * and its fragment. A body of "-1", a parsing exception or a request failure each hide both
 * progress bars, clear isLoading and set loader.isError. Any other body is parsed as a JSON object
 * whose Suppliers array becomes Member objects, which are appended to the fragment's supplierList
 * and counted in loader.countInserted. A runnable on the UI thread then either installs a new
 * SuppliersRVAdapter, when isFirstRun is set, or notifies an insert starting at
 * loader.oldListSize. The same runnable shows or hides the no-results text.
 */
package com.prinelix.thehourdress.fragments

import android.view.View

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.prinelix.thehourdress.adapters.SuppliersRVAdapter
import com.prinelix.thehourdress.data.Member
import com.prinelix.thehourdress.utls.Utls

import org.json.JSONObject

/**
 * Implements Fuel's (Request, Response, Result) handler function type, so an instance can be
 * passed wherever such a callback lambda is expected.
 */
class SupplierListResponseHandler(private val task: SupplierListTask) :
    ((Request, Response, Result<String, FuelError>) -> Unit) {
    override fun invoke(
        request: Request,
        response: Response,
        result: Result<String, FuelError>
    ) {
        // Fuel's Result is either Success or Failure, so this when covers both.
        when (result) {
            is Result.Success -> {
                val data = result.get()
                Utls.print("data", data)
                // a body of "-1" marks a failed request; the spinners are hidden so paging can retry
                if (data.trim() == "-1") {
                    // View changes are posted to the main thread because views may only be touched
                    // there.
                    task.loader.fragment.requireActivity().runOnUiThread {
                        task.loader.fragment.loadMoreProgressBar.visibility = View.GONE
                        task.loader.fragment.isLoading = false
                        task.loader.fragment.progressBar.visibility = View.GONE
                    }
                    task.loader.isError = true
                } else {
                    try {
                        // Cleared before parsing, so a later page can be requested even if parsing
                        // throws.
                        task.loader.fragment.isLoading = false
                        val membersJson = JSONObject(data)
                        val jsonArr = membersJson.getJSONArray("Suppliers")
                        // An empty array adds nothing, so the list size decides the no-results
                        // branch below.
                        val len = jsonArr.length()
                        for (i in 0 until len) {
                            val jsonObj = jsonArr.getJSONObject(i)

                            // optString returns a default instead of throwing when a key is
                            // absent, so a missing field does not abort the page.
                            val memberID = jsonObj.optString("ID")
                            val memberName = jsonObj.optString("FullName")
                            val memberNumber = jsonObj.optString("Mobile")
                            val memberJoinDate = jsonObj.optString("CreationDate")
                            val memberCountry = jsonObj.optString("CountryID")

                            // The empty arguments fill Member fields that this response does not
                            // carry.
                            val newMember =
                                Member(
                                    memberID,
                                    memberName,
                                    memberNumber,
                                    "",
                                    "",
                                    memberJoinDate,
                                    "",
                                    "",
                                    memberCountry
                                )

                            // Rows are appended before the UI runnable is posted, so the list is
                            // complete when the adapter is notified.
                            task.loader.fragment.supplierList.add(newMember)
                            // For example, with oldListSize 20 and 10 parsed rows, countInserted
                            // is 10 and rows 20 to 29 are reported as inserted.
                            task.loader.countInserted++
                        }


                        task.loader.fragment.requireActivity().runOnUiThread {


                            // isFirstRun is cleared only when rows arrived, so after an empty
                            // result the next response again builds a fresh adapter.
                            if (task.loader.fragment.isFirstRun) {
                                if (task.loader.fragment.supplierList.isNotEmpty()) {
                                    task.loader.fragment.isFirstRun = false
                                }
                                // The adapter shares supplierList, and a row click goes to
                                // supplierClicked with that row's ID.
                                task.loader.fragment.recyclerView.adapter = SuppliersRVAdapter(
                                    task.loader.fragment.supplierList,
                                    { supplierID: String -> task.loader.fragment.supplierClicked(supplierID) }
                                )

                            } else
                                task.loader.fragment.recyclerView.adapter!!.notifyItemRangeInserted(
                                    task.loader.oldListSize,
                                    task.loader.countInserted
                                )

                            task.loader.fragment.loadMoreProgressBar.visibility = View.GONE
                            task.loader.fragment.progressBar.visibility = View.GONE

                            // With no results, notifyDataSetChanged clears rows still shown from
                            // an earlier search.
                            if (task.loader.fragment.supplierList.size == 0) {
                                task.loader.fragment.isFirstRun = true

                                task.loader.fragment.recyclerView.adapter!!.notifyDataSetChanged()
                                task.loader.fragment.noResultFound.visibility =
                                    View.VISIBLE
                            } else {
                                task.loader.fragment.noResultFound.visibility =
                                    View.GONE
                            }
                        }

                    } catch (e: Exception) {
                        // Reached on a non-JSON body or a missing Suppliers key; any rows added
                        // before the exception stay in supplierList.
                        task.loader.fragment.requireActivity().runOnUiThread {

                            task.loader.fragment.loadMoreProgressBar.visibility = View.GONE
                            task.loader.fragment.isLoading = false
                            task.loader.fragment.progressBar.visibility = View.GONE
                            // The base path is lost by the reset, but getSupplierList sets it
                            // again before every request.
                            FuelManager.instance.reset()


                        }
                        task.loader.isError = true
                    }
                }

            }
            is Result.Failure -> {
                // Network or HTTP errors arrive here rather than as a "-1" body.
                task.loader.fragment.requireActivity().runOnUiThread {

                    task.loader.fragment.loadMoreProgressBar.visibility = View.GONE
                    task.loader.fragment.isLoading = false
                    task.loader.fragment.progressBar.visibility = View.GONE

                }
                val ex = result.getException()
                Utls.print("error", ex.toString())
                task.loader.isError = true

            }
        }


    }
}
