/*
 * Shows a list of previous payments. Each row gets a signature date, an amount with its currency
 * symbol, a dress thumbnail and title, and a signature image. A tap on the dress image passes the
 * payment's productID to dressClicked. A tap on the signature image passes SupplierPaymentID to
 * updateSignatureImageClick, but only while the payment has no signature picture. Both images load
 * through Glide from a Constants base URL joined with the stored file name.
 */
package com.prinelix.thehourdress.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.data.PreviousPayments
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls

/**
 * Rows are read from supplierList by position. The two callbacks are only invoked from the click
 * listeners attached in onBindViewHolder.
 */
class SuppliersSignatureRVAdapter(
    private val supplierList: List<PreviousPayments>,
    private val updateSignatureImageClick: (supplierPaymentID: Int) -> Unit,
    private val dressClicked: (productID: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Looks up the row's views once, when the row is inflated, so each later bind reuses them.
     */
    inner class SupplierViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView){
        val signatureImage : ImageView = itemView.findViewById(R.id.item_payments_signature_imageview)
        val amountTV : TextView = itemView.findViewById(R.id.item_payments_amount_tv)
        val date : TextView = itemView.findViewById(R.id.item_payments_date)
        val noSignatureAvailableTV : TextView = itemView.findViewById(R.id.item_payments_no_image_tv)
        val dressTitleTV : TextView = itemView.findViewById(R.id.item_previous_payments_dress_title)
        val dressImage : ImageView = itemView.findViewById(R.id.item_payments_dress_image)
    }

    /**
     * Every row inflates item_previous_payments whatever the viewType. attachToRoot is false, so
     * the RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_previous_payments, parent, false)
        return SupplierViewHolder(view)
    }

    override fun getItemCount() = supplierList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val supplier = supplierList[position]

        // This cast holds because onCreateViewHolder only ever creates SupplierViewHolder.
        val supplierVH = holder as SupplierViewHolder
        supplierVH.date.text = Utls.getDateFromDateTime(supplier.signatureDate)

        // The formatted price is shown only for a non-blank amount, with the currency symbol
        // appended after a space; a blank amount clears the text.
        if (supplier.amount.trim() != ""){
            supplierVH.amountTV.text = Utls.priceStringFormatter(supplier.amount) + " ${supplier.Symbol}"
        }
        else supplierVH.amountTV.text = ""

        // The listener checks the captured payment when tapped. If a signature already exists, the
        // tap does nothing. Setting the listener on every bind replaces the one left by a recycled
        // row's previous payment.
        supplierVH.signatureImage.setOnClickListener {
            if (supplier.signaturePicture.trim() == ""){
                updateSignatureImageClick(supplier.SupplierPaymentID)
            }
        }

        //Dress Image
        val imageUrl = Constants.dynamicImagesUrl + supplier.dressImage.replace(" ", "%20")
        // Spaces in the file name become %20, so "red dress.jpg" loads as base +
        // "red%20dress.jpg". The logo placeholder shows until the load finishes, and the image is
        // requested at 187x240.
        Glide.with(supplierVH.dressImage.context)
        .load(imageUrl)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.thehourdresslogo)
        .override(187, 240)
        .centerCrop()
        .dontTransform()
        .into(supplierVH.dressImage)

        supplierVH.dressTitleTV.text = supplier.productTitle

        supplierVH.dressImage.setOnClickListener {
            dressClicked(supplier.productID)
        }

        // Visibility is reset to VISIBLE first so that a recycled row which hid the label for an
        // earlier payment shows it again. It is hidden only when a signature file name is present.
        supplierVH.noSignatureAvailableTV.visibility = View.VISIBLE
        if (supplier.signaturePicture.trim() != ""){
            supplierVH.noSignatureAvailableTV.visibility = View.GONE
            val url = Constants.dynamicSignatureImagesUrl + supplier.signaturePicture.replace(" ", "%20")
            Glide.with(supplierVH.signatureImage.context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.thehourdress)
            .override(187, 240)
            .centerCrop()
            .dontTransform()
            .into(supplierVH.signatureImage)
        }
        else {
            // A recycled holder drops the previous payment's signature and any load still running.
            Glide.with(supplierVH.signatureImage.context).clear(supplierVH.signatureImage)
            supplierVH.signatureImage.setImageDrawable(null)
        }
    }
}
