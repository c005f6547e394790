/*
 * Fetches one page of supplier payments for FragmentSuppliersPaymentsByDate and appends the parsed
 * rows to the fragment's supplierList on the response callback. The caller's isActive and
 * countInsertedItems refs are written in place, so the caller sees the flag and the number of new
 * rows through them. Each outcome ends by posting one runnable to the UI thread. Every runnable is
 * built around the same SupplierListTask, which carries the fragment, oldListSize and the count
 * ref.
 */
package com.prinelix.thehourdress.fragments

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.prinelix.thehourdress.data.SupplierPaymentsByDate
import com.prinelix.thehourdress.utls.Utls
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Requests one page of GetSupplierPaymentsByDate and appends it to the fragment's supplierList.
 * isActive is true while the request runs. The views are updated on the UI thread by
 * SupplierListUpdateRunnable, or on an error reset by SupplierListHideRunnable (failed request or
 * "-1") or SupplierListResetRunnable (unreadable body).
 */
internal fun sendSupplierListRequest(
    fragment: FragmentSuppliersPaymentsByDate,
    url: String,
    isActive: Ref.BooleanRef,
    countInsertedItems: Ref.IntRef,
    oldListSize: Int
) {
    // The task is built before sending, so whichever runnable is posted later shares this request
    // and this count ref.
    val task = SupplierListTask(SupplierListRequest(fragment, oldListSize, countInsertedItems))
    isActive.element = true
    // isActive is raised before sending and dropped as the first step of the callback, whatever
    // the outcome. The join() at the end makes this function wait for the request instead of
    // returning while it is still in flight.
    url.httpGet().responseString { _, _, result ->
        isActive.element = false
        when (result) {
            is Result.Success -> {
                val data = result.get()
                Utls.print("data", data)
                if (data.trim() == "-1") {
                    fragment.requireActivity().runOnUiThread(SupplierListHideRunnable(task))
                } else {
                    try {
                        // isLoading is cleared only on this path, before parsing. The "-1" and
                        // failure paths leave it unchanged here.
                        fragment.isLoading = false
                        val jsonArr = JSONObject(data).getJSONArray("SupplierPayments")
                        for (i in 0 until jsonArr.length()) {
                            val jsonObj = jsonArr.getJSONObject(i)
                            // optInt and optString give defaults for absent fields instead of
                            // throwing. Only a missing SupplierPayments array or a non-object
                            // entry reaches the catch.
                            fragment.supplierList.add(
                                SupplierPaymentsByDate(
                                    jsonObj.optInt("SupplierPaymentID"),
                                    jsonObj.optString("Signature"),
                                    jsonObj.optString("SignatureDate"),
                                    jsonObj.optString("Amount"),
                                    jsonObj.optString("OwnerShare"),
                                    jsonObj.optInt("DressID"),
                                    jsonObj.optString("DressTitle"),
                                    jsonObj.optString("Thumbnail"),
                                    jsonObj.optString("Discount"),
                                    jsonObj.optString("Rate"),
                                    jsonObj.optString("Symbol")
                                )
                            )
                            // If supplierList held 10 rows before (oldListSize 10) and the page
                            // has three, the count ends at 3 and the new rows sit at positions 10
                            // to 12.
                            countInsertedItems.element++
                        }
                        fragment.requireActivity().runOnUiThread(SupplierListUpdateRunnable(task))
                    } catch (e: Exception) {
                        Utls.print("error", e.toString())
                        // Rows added before the exception stay both in supplierList and in the
                        // count.
                        fragment.requireActivity().runOnUiThread(SupplierListResetRunnable(task))
                    }
                }
            }
            is Result.Failure -> {
                Utls.print("error", result.getException().toString())
                fragment.requireActivity().runOnUiThread(SupplierListHideRunnable(task))
            }
        }
    }.join()
}
