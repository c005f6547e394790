/*
 * Turns the answer to a dress return into UI changes on FragmentAppointments. Both outcomes move
 * to the UI thread and hide the progress bar first. Then they either hand a laundry message to the
 * fragment or toast an error.
 */
package com.prinelix.thehourdress.fragments

import android.view.View
import android.widget.Toast
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.prinelix.thehourdress.utls.Utls
import org.json.JSONObject

/**
 * Handles the ReturnCalendarWithCheckup response. A Message other than "OK" lists the dresses
 * that should go to the laundry; it is stored and shown in the laundry warning.
 */
class ReturnCalendarCallback(val appointments: FragmentAppointments) :
    (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
        when (result) {
            is Result.Success -> {
                val data = result.get()
                Utls.print("data", data)
                // The callback does not assume it runs on the main thread, so views and Toasts are
                // touched only inside runOnUiThread.
                appointments.requireActivity().runOnUiThread {
                    appointments.progressBar.visibility = View.GONE
                    try {
                        val message = JSONObject(data).getString("Message")
                        // The check ignores case and accepts OK anywhere in the text, so "ok" or
                        // "Done OK" leave the fragment untouched. Only other text is stored before
                        // the laundry check runs.
                        if (!message.contains("OK", true)) {
                            appointments.dressesShouldSendToLaundry = message
                            appointments.checkIfDressesShouldBeSentToLaundry()
                        }
                    } catch (e: Exception) {
                        // A body that is not JSON, or has no Message key, lands here after the
                        // progress bar is already hidden.
                        Toast.makeText(appointments.requireActivity(), "Error occur while updating info",
                            Toast.LENGTH_LONG).show()
                    }
                }
            }
            is Result.Failure -> {
                appointments.requireActivity().runOnUiThread {
                    appointments.progressBar.visibility = View.GONE
                    Toast.makeText(appointments.requireActivity(), "Error occur while connecting to server",
                        Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
