/*
 * Shows a signature pad for one agreement and uploads what was drawn as a multipart request with
 * the agreement and member IDs. The view and its listeners are built once and kept in
 * myFragmentView, so coming back to the fragment reuses the same pad, flag and agreementID. The
 * touch flag gates the save button, and the clear button resets both the pad and the flag. The
 * server's reply goes to UploadResponseHandler, which is given this fragment.
 */
package com.prinelix.thehourdress.fragments

import android.gesture.GestureOverlayView
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.github.kittinunf.fuel.core.BlobDataPart
import com.github.kittinunf.fuel.httpUpload
import com.google.android.material.button.MaterialButton
import com.prinelix.thehourdress.MainActivity
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/**
 * Lets the member sign an agreement on a signature pad and uploads the signature as a PNG.
 * UploadResponseHandler handles the reply.
 */
class FragmentAddSignature : Fragment() {

    /**
     * Cached root view; everything in onCreateView runs only while it is null, so later calls
     * return the same view with its strokes and state.
     */
    private var myFragmentView: View? = null
    /**
     * Kept as "0" when the fragment has no arguments.
     */
    private var agreementID = "0"
    private lateinit var gestureView: GestureOverlayView
    lateinit var progressBar: ProgressBar
    /**
     * Only a touch sets it and only the clear button resets it; save won't upload while it is
     * false.
     */
    private var notEmptyGesture = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.fragment_add_signature, container, false)
            arguments?.let {
                agreementID = FragmentAddSignatureArgs.fromBundle(it).agreementId
            }
            (activity as MainActivity).searchLayout.visibility = View.GONE
            (activity as MainActivity).searchDressesLayout.visibility = View.GONE

            progressBar = myFragmentView!!.findViewById(R.id.fragment_add_signature_progressbar)
            progressBar.visibility = View.GONE
            gestureView = myFragmentView!!.findViewById(R.id.fragment_add_signature_view)
            // As in AddSignatureDialog, any touch on the pad counts as a signature.
            gestureView.setOnTouchListener { _, _ ->
                notEmptyGesture = true
                true
            }

            myFragmentView!!.findViewById<MaterialButton>(R.id.fragment_add_signature_save_btn)
                .setOnClickListener {
                    if (notEmptyGesture) {
                        uploadImage(Utls.getBitmapFromView(gestureView))
                    } else {
                        Toast.makeText(requireActivity(), "Please sign above.", Toast.LENGTH_LONG).show()
                    }
                }
            myFragmentView!!.findViewById<MaterialButton>(R.id.fragment_add_signature_clear_btn)
                .setOnClickListener {
                    // The false argument clears the strokes at once instead of fading them out.
                    gestureView.clear(false)
                    notEmptyGesture = false
                }
        }
        return myFragmentView
    }

    /**
     * Sends the signature, resized to 400x600, with the agreement and the signing member.
     */
    private fun uploadImage(bitmap: Bitmap) {
        // Shown here, and this class never hides it again; the reply handler receives the fragment
        // along with its public progressBar.
        progressBar.visibility = View.VISIBLE
        val bytes = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 0 has no effect on the bytes.
        Utls.getResizedBitmap(bitmap, 400, 600).compress(Bitmap.CompressFormat.PNG, 0, bytes)
        // A random number from 0 to 100000 inclusive makes the file name, e.g. Signature_4821.png.
        val fileName = "Signature_${(0..100000).random()}.png"

        "${Constants.baseUrl}AddAgreementSignature"
            .httpUpload(
                parameters = listOf(
                    "AgreementID" to agreementID,
                    "MemberID" to (activity as MainActivity).memberID
                )
            )
            .add(
                BlobDataPart(
                    filename = fileName,
                    contentType = "image/png",
                    inputStream = ByteArrayInputStream(bytes.toByteArray()),
                    name = "image"
                )
            )
            .responseString(UploadResponseHandler(this))
    }
}
