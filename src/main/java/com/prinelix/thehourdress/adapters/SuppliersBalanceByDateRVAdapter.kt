/*
 * Shows one row per supplier payment entry, with the dress title, a thumbnail, the owner's share,
 * the total and an optional discount. Each amount is multiplied by the entry's rate, formatted by
 * Utls.priceStringFormatter and followed by the entry's symbol. Tapping a row hands the dress ID,
 * as a string, to the click callback.
 */
package com.prinelix.thehourdress.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.data.SupplierPaymentsByDate
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls

class SuppliersBalanceByDateRVAdapter(
    private val supplierList: MutableList<SupplierPaymentsByDate>,
    private val supplierPaymentsByDateClickListener: (String) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class SupplierViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.supplier_balance_by_date_dress)
        val thumbnail = itemView.findViewById<ImageView>(R.id.supplier_balance_by_date_image)
        val total = itemView.findViewById<TextView>(R.id.supplier_balance_by_date_total)
        val share = itemView.findViewById<TextView>(R.id.supplier_balance_by_date_share)
        val discount = itemView.findViewById<TextView>(R.id.supplier_balance_by_date_discount)
        val discountLabel = itemView.findViewById<TextView>(R.id.supplier_balance_by_date_discount_label)
        val layout = itemView.findViewById<LinearLayout>(R.id.item_supplier_balance_by_date)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return SupplierViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_supplier_balance_by_date,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = supplierList[position]
        (holder as SupplierViewHolder).name.text = item.dressTitle
        // Amounts are converted by rate before formatting: an ownerShare of 100 at rate 3.5
        // becomes 350.0, goes through the formatter, and then a space and the symbol are appended.
        holder.share.text =
            Utls.priceStringFormatter((item.ownerShare.toDouble() * item.rate.toDouble()).toString()) + " " + item.symbol
        holder.total.text =
            Utls.priceStringFormatter((item.amount.toDouble() * item.rate.toDouble()).toString()) + " " + item.symbol
        // Reset to hidden first, so a recycled holder that last showed a discount does not keep
        // showing it.
        holder.discount.visibility = View.GONE
        holder.discountLabel.visibility = View.GONE
        Log.e("disc0", item.discount)
        if(item.discount == "0.0"){
            holder.discount.visibility = View.GONE
            holder.discountLabel.visibility = View.GONE
        }
        else if (item.discount.trim() == ""){
            holder.discount.visibility = View.GONE
            holder.discountLabel.visibility = View.GONE
        }
        else{
            holder.discount.visibility = View.VISIBLE
            holder.discountLabel.visibility = View.VISIBLE
            holder.discount.text = Utls.priceStringFormatter((item.discount.toDouble() * item.rate.toDouble()).toString()) + " " + item.symbol
        }

        holder.layout.setOnClickListener { supplierPaymentsByDateClickListener(item.dressID.toString()) }

        // Spaces in the stored thumbnail path are encoded as %20 before it is appended to the base
        // images URL; no other characters are escaped.
        val url = Constants.dynamicImagesUrl + item.thumbnail.replace(" ", "%20")

        // Glide caches both the original and the resized image on disk, shows the logo while
        // loading, and scales the image to 250 by 320 pixels with a center crop.
        Glide.with(holder.thumbnail.context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL) // save picture
            .placeholder(R.drawable.thehourdresslogo)
            .override(250, 320)
            .centerCrop()
            .into(holder.thumbnail)

    }

    override fun getItemCount(): Int {
        return supplierList.size
    }
}
