/*
 * Fetches one page of calendar appointments over HTTP with Fuel and turns the "Calendar" JSON
 * array into Appointment objects for the owning FragmentAppointments. The caller shares state with
 * this request through the constructor arguments: items are appended to unsortedList,
 * countInsertedItems counts them, and error is raised on any failure. The caller can read these
 * Ref holders after the callback has run. All view changes are posted with runOnUiThread, and the
 * fragment's flags (isLoading, isLastPage, isFirstRun) decide whether a new adapter is built or
 * the existing one is refreshed. Start it from a CoroutineScope receiver, for example
 * with(request) { scope.start() }.
 */
package com.prinelix.thehourdress.fragments

import android.view.View
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.prinelix.thehourdress.adapters.CalendarRVAdapter
import com.prinelix.thehourdress.data.Appointment
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONObject

/**
 * error and countInsertedItems are only ever set to true or incremented here, never reset, so the
 * caller must clear them before each page if they are to reflect a single response.
 */
class CalendarListRequest(private val fragment: FragmentAppointments,
                          private val url: String,
                          private val error: Ref.BooleanRef,
                          private val unsortedList: MutableList<Appointment>,
                          private val countInsertedItems: Ref.IntRef) {
    /**
     * async is given a Deferred that nobody awaits; responseString only queues the request, so the
     * coroutine ends right away and all the work happens in the Fuel callback.
     */
    fun CoroutineScope.start() {
        async {
            url.httpGet().responseString { _, _, result ->
                // The user left the app before the answer came: there is nothing left to show it in.
                if (fragment.activity == null) return@responseString
                // There are three outcomes: a transport failure, the server's "-1" marker, or a
                // JSON body. Every non-data path hides both progress bars, clears isLoading and
                // raises error.
                when (result) {
                    is Result.Failure -> {
                        fragment.requireActivity().runOnUiThread {
                            fragment.loadMoreProgressBar.visibility = View.GONE
                            fragment.isLoading = false
                            fragment.progressBar.visibility = View.GONE
                        }
                        val ex = result.getException()
                        Utls.print("error", ex.toString())
                        error.element = true
                    }
                    is Result.Success -> {
                        val data = result.get()
                        // The body is trimmed first, so a reply of " -1\n" is still treated as the
                        // no-data marker rather than parsed as JSON.
                        if (data.trim() == "-1") {
                            fragment.requireActivity().runOnUiThread {
                                fragment.loadMoreProgressBar.visibility = View.GONE
                                fragment.isLoading = false
                                fragment.progressBar.visibility = View.GONE
                            }
                            error.element = true
                        } else {
                            try {
                                // isLoading is cleared here on the callback path, before parsing
                                // and before the UI block runs, so a parse failure below still
                                // leaves it false.
                                fragment.isLoading = false
                                Utls.print("data", data)

                                // this is the json we will be processing
                                val obj = JSONObject(data)
                                // getJSONArray throws if the "Calendar" key is missing or is not
                                // an array, and a malformed body makes the JSONObject constructor
                                // throw; both cases end in the catch block.
                                val calendarJsonArray: JSONArray = obj.getJSONArray("Calendar")

                                val calendarLength = calendarJsonArray.length()

                                for (i in 0 until calendarLength) {
                                    val calendarJsonObject: JSONObject = calendarJsonArray.getJSONObject(i)
                                    // The optString and optInt calls return "" and 0 for missing
                                    // keys, so a sparse record never throws. For example, an item
                                    // without "Returned" gets returned = 0.
                                    val id: String = calendarJsonObject.optString("ID")
                                    val memberID: String = calendarJsonObject.optString("MemberID")
                                    val fullName: String = calendarJsonObject.optString("FullName")
                                    val mobile: String = calendarJsonObject.optString("Mobile")
                                    val email: String = calendarJsonObject.optString("Email")
                                    val dateTimeFrom: String = calendarJsonObject.optString("DateTimeFrom")
                                    val dateTimeTo: String = calendarJsonObject.optString("DateTimeTo")
                                    val numberOfVisitors: Int = calendarJsonObject.optInt("NumberOfVisitors")
                                    val appointmentType: String = calendarJsonObject.optString("AppointmentType")
                                    val occasion: String = calendarJsonObject.optString("Occasion")
                                    val returned: Int = calendarJsonObject.optInt("Returned")
                                    val returnedDate: String = calendarJsonObject.optString("ReturnedDate")
                                    val agreementID: Int = calendarJsonObject.optInt("AgreementID")
                                    val thumbnail: String = calendarJsonObject.optString("Thumbnail")
                                    val dressesCount: Int = calendarJsonObject.optInt("dressesCount")
                                    val sendToLaundry: Int = calendarJsonObject.optInt("SendToLaundry")
                                    val laundrySendDate: String = calendarJsonObject.optString("LaundrySendDate")
                                    val laundryReturnDate: String = calendarJsonObject.optString("LaundryReturnDate")
                                    val isFinalPayment: Int = calendarJsonObject.optInt("isFinalPayment")


                                    // The fields that this response does not carry are filled with
                                    // "" and null.
                                    unsortedList.add(Appointment(
                                            id,
                                            memberID,
                                            fullName,
                                            mobile,
                                            email,
                                            "",
                                            dateTimeFrom,
                                            dateTimeTo,
                                            numberOfVisitors,
                                            appointmentType,
                                            occasion,
                                            "",
                                            null,
                                            returned,
                                            returnedDate,
                                            agreementID,
                                            thumbnail,
                                            dressesCount,
                                            sendToLaundry,
                                            laundrySendDate,
                                            laundryReturnDate,
                                            isFinalPayment = isFinalPayment
                                    ))
                                    // The counter goes up once per parsed item, so an array of 5
                                    // entries adds 5 to whatever value the caller left in it.
                                    countInsertedItems.element++
                                }
                                // A response whose "Calendar" array is empty leaves the count
                                // unchanged. When it started at 0, this marks the last page and
                                // stops further paging.
                                fragment.isLastPage = countInsertedItems.element == 0

                                fragment.requireActivity().runOnUiThread {
                                    // groupAppointmentsByDate receives the whole of unsortedList,
                                    // and its result is appended to calendarList rather than
                                    // replacing it.
                                    fragment.calendarList.addAll(fragment.groupAppointmentsByDate(unsortedList))

                                    // isFirstRun is cleared only once the list has content, so an
                                    // empty first load keeps the next load on the adapter-building
                                    // path.
                                    if (fragment.isFirstRun) {
                                        if (fragment.calendarList.size > 0) {
                                            fragment.isFirstRun = false
                                        }
                                        // The adapter holds calendarList itself, so later addAll
                                        // calls only need notifyDataSetChanged. Each lambda
                                        // forwards to the fragment, and the two laundry lambdas
                                        // differ only in the action string.
                                        fragment.recyclerView.adapter = CalendarRVAdapter(
                                                1,
                                                Constants.itemTypeAppointment,
                                                fragment.calendarList,
                                                dressClicked = {
                                                    fragment.dressClicked(it)
                                                },
                                                { memberID:String, calendarID:String->
                                                    fragment.calendarClicked(
                                                        memberID,
                                                        calendarID
                                                    )
                                                },
                                                { calendarID:String, agreementID:String->
                                                    fragment.returnedClicked(
                                                        calendarID,
                                                        agreementID
                                                    )
                                                },
                                                { calendarID:String, agreementID:String->
                                                    fragment.CalendarLaundry(
                                                        calendarID,
                                                        agreementID,
                                                        "SendToLaundry"
                                                    )
                                                },
                                                { calendarID:String, agreementID:String->
                                                    fragment.CalendarLaundry(
                                                        calendarID,
                                                        agreementID,
                                                        "ReturnFromLaundry"
                                                    )
                                                },
                                                { fragment.checkIfDressesShouldBeSentToLaundry() }
                                        )
                                    } else {
                                        // The !! relies on an earlier first run having set the
                                        // adapter. If no adapter was ever set, this throws inside
                                        // the UI block.
                                        fragment.recyclerView.adapter!!.notifyDataSetChanged()
                                    }

                                    fragment.loadMoreProgressBar.visibility = View.GONE
                                    fragment.progressBar.visibility = View.GONE

                                    // If the list is still empty after this page, isFirstRun is
                                    // set back to true so that the next successful load builds a
                                    // fresh adapter. The calendar type bar is hidden and the "no
                                    // result" view is shown.
                                    if (fragment.calendarList.size == 0) {
                                        fragment.isFirstRun = true
                                        fragment.recyclerView.adapter!!.notifyDataSetChanged()

                                        fragment.calendarTypeLayout.visibility = View.INVISIBLE
                                        fragment.noResultFound.visibility = View.VISIBLE
                                    } else {
                                        fragment.calendarTypeLayout.visibility = View.VISIBLE

                                        fragment.noResultFound.visibility = View.GONE
                                    }
                                }
                            } catch (e: Exception) {
                                // A parse or UI-setup failure on the success path resets the
                                // progress UI and also resets the shared FuelManager singleton.
                                fragment.requireActivity().runOnUiThread {
                                    fragment.loadMoreProgressBar.visibility = View.GONE
                                    fragment.isLoading = false
                                    fragment.progressBar.visibility = View.GONE

                                    FuelManager.instance.reset()
                                }
                                // The error flag is set directly on the callback path and does not
                                // wait for the posted UI block to run.
                                error.element = true
                            }
                        }

                    }
                }

            }

        }
    }
}
