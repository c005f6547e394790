package com.prinelix.thehourdress.fragments

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.prinelix.thehourdress.adapters.ButtonsRVAdapter
import com.prinelix.thehourdress.data.DressType
import com.prinelix.thehourdress.data.Occasion
import com.prinelix.thehourdress.utls.Utls
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

class FragmentAppointments : Fragment() {

    /**
     * Handles the calendar types response: parses entries into calendarTypes, then posts exactly
     * one of the loaded, parse-error or request-error runnables to the UI thread.
     */
    private class CalendarTypesCallback(val appointments: FragmentAppointments) : (Request, Response, Result<String, FuelError>) -> Unit {
        override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
            when (result) {
                is Result.Success -> {
                    val data = result.get()

                    // A body of "-1", ignoring surrounding whitespace, means no data, and then no
                    // runnable is posted at all.
                    if (data.trim() != "-1") {
                        try {
                            Utls.print("data", data)
                            val obj = JSONObject(data)

                            val array = obj.getJSONArray("CalendarTypes")
                            val arraySize = array.length()
                            // Entries are appended to calendarTypes, which is not cleared here, so
                            // each call adds to what is already there.
                            for (i in 0 until arraySize) {
                                val jsonObject = array.getJSONObject(i)
                                // optString returns "" when "CalendarType" is absent, so such an
                                // entry still becomes a button with an empty label.
                                val dressType = jsonObject.optString("CalendarType")
                                appointments.calendarTypes.add(DressType(dressType))

                            }

                            // The views may only be touched on the main thread, so UI work is
                            // posted via runOnUiThread.
                            appointments.requireActivity().runOnUiThread(CalendarTypesLoaded(this))

                        } catch (exception: Exception) {
                            appointments.requireActivity().runOnUiThread(CalendarTypesParseError(this))
                        }

                    }
                }
                is Result.Failure -> {
                    appointments.requireActivity().runOnUiThread(CalendarTypesRequestError(this))

                }
            }
        }
    }

    private class CalendarTypesRequestError(private val parent : CalendarTypesCallback) : Runnable {
        override fun run() {
            parent.appointments.progressBar.visibility = View.GONE
        }
    }

    private class CalendarTypesParseError(private val parent : CalendarTypesCallback) : Runnable {
        override fun run() {
            parent.appointments.progressBar.visibility = View.GONE
        }
    }

    private class CalendarTypesLoaded(private val parent : CalendarTypesCallback) : Runnable {
        override fun run() {

            val appointments = parent.appointments
            // A new adapter is built on every load, and clicks pass both the item and its position
            // to calendarTypeClicked.
            appointments.recyclerViewTypes.adapter = ButtonsRVAdapter(appointments.calendarTypes) {item, position ->  appointments.calendarTypeClicked(item, position)}

            parent.appointments.progressBar.visibility = View.GONE

            if (appointments.calendarList.size == 0) {
                appointments.calendarTypeLayout.visibility = View.INVISIBLE
                appointments.noResultFound.visibility = View.VISIBLE

            } else {
                appointments.calendarTypeLayout.visibility = View.VISIBLE
                appointments.noResultFound.visibility = View.GONE

            }
        }
    }

    private fun GetAllCalendarTypes(url : String) {
        // GlobalScope is not tied to the fragment's lifecycle. The callback reaches the UI through
        // requireActivity, which throws IllegalStateException once the fragment is detached.
        GlobalScope.launch {
            val task = async {
                url.httpGet().responseString(CalendarTypesCallback(this@FragmentAppointments))
            }
        }
    }


    private class OccasionsCallback(val appointments: FragmentAppointments) : (Request, Response, Result<String, FuelError>) -> Unit {
        override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
            when (result) {
                is Result.Success -> {
                    val data = result.get()

                    if (data.trim() != "-1") {
                        try {
                            Utls.print("data", data)
                            val obj = JSONObject(data)

                            val array = obj.getJSONArray("Occasions")
                            val arraySize = array.length()
                            for (i in 0 until arraySize) {
                                val jsonObject = array.getJSONObject(i)
                                // optInt returns 0 when "ID" is missing or not numeric.
                                val id = jsonObject.optInt("ID")
                                val title = jsonObject.optString("Title")
                                appointments.calendarOccasions.add(Occasion(id, title))

                            }

                            appointments.requireActivity().runOnUiThread(OccasionsLoaded(this))

                        } catch (exception: Exception) {
                            appointments.requireActivity().runOnUiThread(OccasionsParseError)
                        }

                    }
                }
                is Result.Failure -> {
                    appointments.requireActivity().runOnUiThread(OccasionsRequestError)

                }
            }
        }
    }

    /**
     * Both occasion error handlers do nothing, so the buttons keep their current text and
     * visibility.
     */
    private object OccasionsRequestError : Runnable {
        override fun run() {
        }
    }

    private object OccasionsParseError : Runnable {
        override fun run() {
        }
    }

    private class OccasionsLoaded(private val parent : OccasionsCallback) : Runnable {
        override fun run() {

            val appointments = parent.appointments

            // Only the first two occasions are used: index 0 labels bridalBtn and index 1 labels
            // eveningBtn, and a button without a matching entry is hidden. With one occasion,
            // bridal gets its title and evening is gone.
            if (appointments.calendarOccasions.size >= 1) {
                appointments.bridalBtn.text = appointments.calendarOccasions[0].title
            } else {
                appointments.bridalBtn.visibility = View.GONE
            }

            if (appointments.calendarOccasions.size >= 2) {
                appointments.eveningBtn.text = appointments.calendarOccasions[1].title
            } else {
                appointments.eveningBtn.visibility = View.GONE
            }

        }
    }


    private fun GetOccasions(url : String) {
        GlobalScope.launch {
            val task = async {
                url.httpGet().responseString(OccasionsCallback(this@FragmentAppointments))
            }
        }
    }

    /**
     * Handles the laundry update response. An HTTP failure and a rejected update are reported
     * separately.
     */
    private class CalendarLaundryHttpAsync(val appointments: FragmentAppointments) : (Request, Response, Result<String, FuelError>) -> Unit {
        override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
            when (result) {
                is Result.Success -> {
                    val data = result.get()

                    Utls.print("data", data)

                    // Only a trimmed body of exactly "1" counts as success. Any other body,
                    // including "-1" or an empty one, is treated as an update error.
                    if (data.trim() == "1") {

                        appointments.requireActivity().runOnUiThread(CalendarLaundrySuccess(this))

                    } else {

                        appointments.requireActivity().runOnUiThread(CalendarLaundryUpdateError(this))
                    }

                }
                is Result.Failure -> {
                    appointments.requireActivity().runOnUiThread(CalendarLaundryConnectError(this))
                }
            }
        }
    }

    /**
     * This path only shows a toast and leaves both progress bars unchanged.
     */
    private class CalendarLaundryUpdateError(private val parent : CalendarLaundryHttpAsync) : Runnable {
        override fun run() {
            Toast.makeText(parent.appointments.requireActivity(), "Error occur while updating info",
                Toast.LENGTH_LONG).show()
        }
    }

    private class CalendarLaundryConnectError(private val parent : CalendarLaundryHttpAsync) : Runnable {
        override fun run() {
            parent.appointments.loadMoreProgressBar.visibility = View.GONE
            parent.appointments.progressBar.visibility = View.GONE
            Toast.makeText(parent.appointments.requireActivity(), "Error occur while connecting to server",
                Toast.LENGTH_LONG).show()
        }
    }

    private class CalendarLaundrySuccess(private val parent : CalendarLaundryHttpAsync) : Runnable {
        override fun run() {
            parent.appointments.loadMoreProgressBar.visibility = View.GONE
            parent.appointments.progressBar.visibility = View.GONE
            Toast.makeText(parent.appointments.requireActivity(), "Successful",
                Toast.LENGTH_LONG).show()
        }
    }



}
