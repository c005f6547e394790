/*
 * Shows a dialog for drawing a signature and returns it as a bitmap, along with the supplier
 * payment ID, to whichever OnDataPass receiver is set. onCreateDialog inflates the layout and ties
 * touches on the gesture view to the hint and the notEmptyGesture flag. It then reads the
 * arguments, builds and shows an AlertDialog, and swaps in its own button listeners. dataPasser is
 * first set from the activity in onAttach, which runs before onCreateDialog. It is then replaced
 * by the target fragment when that cast succeeds.
 */
package com.prinelix.thehourdress.dialogs

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.gesture.GestureOverlayView
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls

class AddSignatureDialog : DialogFragment() {
    private var dialogType = 0
    var supplierPaymentID = 0
    private lateinit var dialogBodyTV: TextView
    private lateinit var closeDialogIV: ImageView
    private lateinit var gestureView:GestureOverlayView
    private lateinit var gestureHint:TextView
    var notEmptyGesture = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_add_signature, null, false)


        dialogBodyTV = dialogView.findViewById(R.id.dialog_add_signature_body)
        closeDialogIV = dialogView.findViewById(R.id.close_dialog_add_signature)
        closeDialogIV.setOnClickListener{dismiss()}
        gestureView = dialogView.findViewById(R.id.payments_signature_view)

        gestureHint = dialogView.findViewById(R.id.payments_add_signature_hint_tv)
        // Any touch marks the signature as drawn and hides the hint, even a tap that leaves no
        // visible stroke.
        gestureView.setOnTouchListener { view, motionEvent ->
            gestureHint.visibility = View.GONE
            notEmptyGesture = true
            true
        }

        // With no arguments, both dialogType and supplierPaymentID stay 0.
        if (arguments != null) {
            dialogType = requireArguments().getInt("DialogType")
            supplierPaymentID = requireArguments().getInt("SupplierPaymentID")
        }

        dialogBodyTV.text = "Add New Supplier Payments"

        var builder: AlertDialog.Builder? = null

        if (activity != null) {
            builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        }

        // A missing or non-implementing target fragment is only logged, so the activity set in
        // onAttach stays the receiver.
        try {
            dataPasser = targetFragment as OnDataPass
        }catch (e: Exception) {
            Log.e("exc", e.toString())
        }

        builder!!.setView(dialogView)

        // The Save and Clear buttons get null listeners here so the real ones can be attached
        // after show(). Only then does tapping Save on an empty signature leave the dialog open
        // instead of closing it.
        builder.setPositiveButton("Save", null)

        builder.setNeutralButton("Clear", null)

        val alertDialog = builder.create()
        // getButton returns the buttons only after the dialog has been shown, so this call must
        // come before the listeners below.
        alertDialog.show()

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (notEmptyGesture) {
                // The whole gesture view, hint area included, is captured as the signature bitmap.
                val signature = Utls.getBitmapFromView(gestureView)
                passData(RESULT_OK, signature, supplierPaymentID)
                dismiss()
            }
            else{
                Toast.makeText(context, "Please sign above.", Toast.LENGTH_LONG).show()
            }
        }

        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
            // Passing false clears the strokes at once, without a fade. The flag and hint are
            // reset so Save again asks for a signature.
            gestureView.clear(false)
            notEmptyGesture = false
            gestureHint.visibility = View.VISIBLE
        }

        // A long press on Save shows a hint whose text depends on whether dialogType matches
        // Constants.showDialogUpdateSignature.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnLongClickListener  {
            if (dialogType == Constants.showDialogUpdateSignature)
                Toast.makeText(context, "Add your signature", Toast.LENGTH_LONG).show()
            else
                Toast.makeText(context, "Add payments with signature", Toast.LENGTH_LONG).show()
            true
        }

        return alertDialog
    }

    interface OnDataPass {
        fun onDataPass(resultCode: Int, signature: Bitmap, supplierPaymentID:Int)
    }

    /**
     * Does nothing if no receiver was found in onAttach or onCreateDialog.
     */
    private fun passData(resultCode: Int, signature: Bitmap, supplierPaymentID:Int) {
        dataPasser?.onDataPass(resultCode, signature, supplierPaymentID)
    }

    var dataPasser: OnDataPass? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // An activity that does not implement OnDataPass is only logged, leaving dataPasser null
        // unless a target fragment supplies one later.
        try {
            dataPasser = activity as OnDataPass
        }
        catch (e: ClassCastException) {
            Log.d("MyDialog", "Activity doesn't implement the ISelectedData interface")
        }
    }


}
