package com.prinelix.thehourdress.fragments

import android.view.View
import android.widget.Toast
import androidx.navigation.findNavController
import com.prinelix.thehourdress.MainActivity
import com.prinelix.thehourdress.utls.AppPreferences

/**
 * Runs after the agreement signature was uploaded: on "1" the pending signature is cleared, so the
 * menu no longer offers it, and the screen closes; another answer keeps both.
 */
class UploadSuccessRunnable(private val handler: UploadResponseHandler) : Runnable {

    override fun run() {
        val fragment = handler.fragment
        fragment.progressBar.visibility = View.GONE
        if (handler.body.trim() != "1") {
            Toast.makeText(fragment.requireActivity(), "Something went wrong, please try later.", Toast.LENGTH_LONG).show()
            return
        }
        AppPreferences.init(fragment.requireActivity())
        AppPreferences.showSignature = "0"
        Toast.makeText(fragment.requireActivity(), "Success", Toast.LENGTH_LONG).show()
        (fragment.requireActivity() as MainActivity).refreshOptionsMenu()
        fragment.requireView().findNavController().popBackStack()
    }

}
