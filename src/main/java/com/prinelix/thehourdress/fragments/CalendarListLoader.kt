/*
 * Requests a URL and loads its JSON answer, made of Currency, Dresses and Calendar arrays, into a
 * FragmentDressDetails. It sets the first currency, the dress details and a growing list of
 * appointments shown in the fragment's RecyclerView. The request callback does the parsing, then
 * hands all view work to the activity's UI thread. Results also reach the caller through the Ref
 * holders: appointments go into unsortedList, countInsertedItems counts them, and error is raised
 * on any failure. The fragment's isFirstRun flag decides between building a new adapter and
 * telling the existing one about rows appended after oldListSize.
 */
package com.prinelix.thehourdress.fragments

import android.view.View
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.prinelix.thehourdress.adapters.CalendarRVAdapter
import com.prinelix.thehourdress.data.Appointment
import com.prinelix.thehourdress.data.Currency
import com.prinelix.thehourdress.data.Dress
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Returns at once and the outcome arrives later in the callback, so results are reported through
 * the mutable IntRef and BooleanRef holders rather than a return value. oldListSize should be the
 * calendarList size before this call so that the inserted range starts at the first new row.
 */
internal fun FragmentDressDetails.loadCalendarList(
    url: String,
    oldListSize: Int,
    unsortedList: MutableList<Appointment>,
    countInsertedItems: Ref.IntRef,
    error: Ref.BooleanRef,
) {

    url.httpGet().responseString { request: Request, response: Response, result ->
        // The user left the screen before the answer came: there is nothing left to show it in.
        if (activity == null) return@responseString
        when (result) {
            is Result.Failure -> {
                // Both progress bars are hidden because either the first-load spinner or the
                // load-more spinner may be showing.
                requireActivity().runOnUiThread {
                    loadMoreProgressBar.visibility = View.GONE
                    progressBar.visibility = View.GONE
                }
                // Clearing isLoading lets another load start after a failure.
                isLoading = false
                val ex = result.getException()
                Utls.print("error", ex.toString())
                error.element = true
            }
            is Result.Success -> {
                val json = result.get()
                // A body that reads -1 once whitespace is trimmed counts as an error, just like a
                // failed request, and gets the same cleanup.
                if (json.trim() == "-1") {
                    requireActivity().runOnUiThread {
                        loadMoreProgressBar.visibility = View.GONE
                        progressBar.visibility = View.GONE
                    }
                    isLoading = false
                    error.element = true
                } else {
                    try {
                        // isLoading is cleared before parsing, so a parse error below still leaves
                        // it false.
                        isLoading = false
                        val curJsonObj = JSONObject(json)
                        // getJSONArray throws if the key is missing, which lands in the catch
                        // below. Only the first currency entry is used, and an empty array keeps
                        // the previous myCountryCurrency.
                        val currencyJsonArr = curJsonObj.getJSONArray("Currency")
                        if (currencyJsonArr.length() > 0) {
                            myCountryCurrency = Currency(
                                currencyJsonArr.getJSONObject(0).optInt("ID"),
                                1,
                                currencyJsonArr.getJSONObject(0).optString("Title"),
                                currencyJsonArr.getJSONObject(0).optString("Symbol"),
                                currencyJsonArr.getJSONObject(0).optString("Rate")
                            )
                        }
                        val dressesJsonObj = JSONObject(json)
                        val dressesJsonArr = dressesJsonObj.getJSONArray("Dresses")
                        val jsonSize = dressesJsonArr.length()
                        // Each entry overwrites dressDetails, so with two entries the second wins,
                        // and with none the earlier value stays.
                        for (i in 0 until jsonSize) {
                            val dressObj = dressesJsonArr.getJSONObject(i)
                            dressDetails = Dress(
                                dressObj.optString("ID"),
                                "",
                                dressObj.optString("DressName"),
                                dressObj.optString("DressImage"),
                                dressObj.optString("Designer"),
                                dressObj.optString("Size"),
                                dressObj.optString("RetailPrice"),
                                dressObj.optString("RentalPrice"),
                                dressObj.optString("Status"),
                                true,
                                dressObj.optString("Supplier"),
                                dressObj.optString("RentalDate"),
                                "",
                                dressObj.optString("SubmissionDate"),
                                dressObj.optString("Category"),
                                "",
                                dressObj.optString("OwnerShare"),
                                Utls.intToBoolean(dressObj.optInt("Active")),
                                dressObj.optString("Rate")
                            )
                        }
                        val calendarJsonObj = JSONObject(json)
                        val calendarJsonArr = calendarJsonObj.getJSONArray("Calendar")
                        val calendarSize = calendarJsonArr.length()
                        // Every appointment parsed here is appended to unsortedList and counted.
                        // optString and optInt give defaults for missing fields instead of
                        // throwing.
                        for (i in 0 until calendarSize) {
                            val calendarJsonObject = calendarJsonArr.getJSONObject(i)

                            val appointment = Appointment(
                                calendarJsonObject.optString("ID"),
                                calendarJsonObject.optString("MemberID"),
                                calendarJsonObject.optString("FullName"),
                                calendarJsonObject.optString("Mobile"),
                                calendarJsonObject.optString("Email"),
                                "",
                                calendarJsonObject.optString("DateTimeFrom"),
                                calendarJsonObject.optString("DateTimeTo"),
                                calendarJsonObject.optInt("NumberOfVisitors"),
                                calendarJsonObject.optString("AppointmentType"),
                                calendarJsonObject.optString("Occasion"),
                                "",
                                null,
                                calendarJsonObject.optInt("Returned"),
                                calendarJsonObject.optString("ReturnedDate"),
                                calendarJsonObject.optInt("AgreementID"),
                                calendarJsonObject.optString("Thumbnail"),
                                calendarJsonObject.optInt("dressesCount"),
                                calendarJsonObject.optInt("SendToLaundry"),
                                calendarJsonObject.optString("LaundrySendDate"),
                                calendarJsonObject.optString("LaundryReturnDate"),
                                calendarJsonObject.optInt("isFinalPayment"),
                            )
                            unsortedList.add(appointment)
                            // With 3 entries in this answer the counter rises by 3, and that count
                            // later becomes the number of inserted items.
                            countInsertedItems.element++
                        }
                        // List and view changes are made on the UI thread because the adapter and
                        // views belong to it.
                        requireActivity().runOnUiThread {
                            // The whole unsortedList is grouped by date before being added to the
                            // list the adapter shows.
                            calendarList.addAll(
                                groupAppointmentsByDate(unsortedList)
                            )

                            // isFirstRun only turns false once something is shown. An empty first
                            // answer leaves it true, so the next load builds the adapter again.
                            if (isFirstRun) {
                                if (calendarList.size > 0) {
                                    isFirstRun = false
                                }
                                // The lambdas route row actions back to the fragment's handlers.
                                // The two laundry callbacks differ only in the action string
                                // passed to CalendarLaundry.
                                recyclerView.adapter = CalendarRVAdapter(
                                    0,
                                    itemType = Constants.itemTypeAppointment,
                                    calendarList,
                                    { dressID: String -> dressClicked(dressID) },
                                    { memberID: String, calendarID: String ->
                                        calendarClicked(
                                            memberID, calendarID
                                        )
                                    },
                                    { calendarID: String, agreementID: String ->
                                        returnedClicked(
                                            calendarID, agreementID
                                        )
                                    },
                                    { calendarID: String, agreementID: String ->
                                        CalendarLaundry(calendarID, agreementID, "SendToLaundry")
                                    },
                                    { calendarID: String, agreementID: String ->
                                        CalendarLaundry(calendarID, agreementID, "ReturnFromLaundry")
                                    },
                                    checkIfDressesShouldBeSentToLaundry = {
                                        checkIfDressesShouldBeSentToLaundry()
                                    },
                                )
                                // The dress details are shown only when the adapter is first
                                // built, using the last dress parsed.
                                dressDetails?.let { setDressDetails(it) }
                            } else {
                                // For example, an oldListSize of 5 and a counter of 3 report
                                // positions 5 to 7 as new. The adapter must already exist here, as
                                // the non-null assertion assumes.
                                recyclerView.adapter!!.notifyItemRangeInserted(
                                    oldListSize,
                                    countInsertedItems.element
                                )
                            }
                            loadMoreProgressBar.visibility = View.GONE
                            progressBar.visibility = View.GONE
                            // An empty list shows the no-results view and resets isFirstRun, so
                            // the next successful load creates the adapter anew.
                            if (calendarList.size == 0) {
                                recyclerView.adapter!!.notifyDataSetChanged()
                                isFirstRun = true
                                sectionView.visibility = View.INVISIBLE
                                noResultFound.visibility = View.VISIBLE
                            } else {
                                sectionView.visibility = View.VISIBLE
                                noResultFound.visibility = View.GONE
                            }
                        }
                    } catch (je: Exception) {
                        // Any exception while parsing or building objects is logged and reported
                        // through error. Only the main progress bar is hidden here.
                        Utls.print("err", je.toString())
                        requireActivity().runOnUiThread {
                            progressBar.visibility = View.GONE
                        }
                        error.element = true
                    }
                }
            }
        }
    }
}
