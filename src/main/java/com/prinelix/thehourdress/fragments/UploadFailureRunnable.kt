/*
 * Runs on the UI thread after a failed upload reply: logs the error body, hides the fragment's
 * progress bar and shows a toast.
 */
package com.prinelix.thehourdress.fragments

import android.view.View
import android.widget.Toast
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.prinelix.thehourdress.utls.Utls

import kotlin.text.Charsets

class UploadFailureRunnable (
        private val handler: UploadResponseHandler,
        private val result: Result<String, FuelError>
    ) : Runnable {

    override fun run() {
        // The cast holds because UploadResponseHandler builds this runnable only for a
        // Result.Failure.
        Utls.print("res2", String((result as Result.Failure).error.errorData, Charsets.UTF_8))
        handler.fragment.progressBar.visibility = View.GONE
        Toast.makeText(handler.fragment.requireActivity(), "Something went wrong, please try later.", Toast.LENGTH_LONG).show()
    }

}
