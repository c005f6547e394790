/*
 * Displays a mixed list of supplier balance data in one RecyclerView, choosing one of three row
 * layouts from the runtime subtype of each SupplierPaymentsParent: section headers, per-date
 * payment totals and per-dress balance rows. getItemViewType maps the subtype to a view-type int,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back
 * using the same subtype test, so these three must stay in step. Balance rows share adapter-wide
 * state. memberType is read from AppPreferences when a balance holder is created. isMultiCheck is
 * toggled by an admin long-press and switches every balance row between tap-to-open and
 * tap-to-check.
 */
package com.prinelix.thehourdress.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.data.SupplierBallance
import com.prinelix.thehourdress.data.SupplierPaymentsDate
import com.prinelix.thehourdress.data.SupplierPaymentsParent
import com.prinelix.thehourdress.data.SupplierPaymentsSection
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls

class SuppliersBallanceRVAdapter(private val supplierBallanceList: List<SupplierPaymentsParent>,
                                 private val clickListener: (type: String, id: String, currencyID: String) -> Unit,
                                 private val supplierOnCheckedChangeListener: (multiSelect: Boolean, checked: Boolean, position: Int) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter-wide selection mode. Each balance row reads it only when bound, so a change needs a
     * full rebind to reach every visible row.
     */
    private var isMultiCheck: Boolean = false
    /**
     * Starts as the client type, so admin-only behaviour stays off until a balance holder has been
     * created and AppPreferences holds a member type.
     */
    private var memberType: String = Constants.memberTypeClient

    /**
     * These view-type ids only have to differ from each other, since they are compared only inside
     * this adapter.
     */
    private val item_type_balance: Int = 1
    private val item_type_section: Int = 2
    private val item_type_payments_date: Int = 3

    override fun getItemCount(): Int {
        return supplierBallanceList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any other subtype falls back to the balance layout.
        return when (supplierBallanceList[position]) {
            is SupplierPaymentsSection -> item_type_section
            is SupplierBallance -> item_type_balance
            is SupplierPaymentsDate -> item_type_payments_date
            else -> item_type_balance
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == item_type_section){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_date_section, parent, false)
            ViewHolderSection(view)
        } else if(viewType == item_type_payments_date){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_supplier_balance_date, parent, false)
            SupplierPaymentsByDateViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_supplier_balance, parent, false)
            val holder = SupplierViewHolder(view)
            // Preferences are initialised and read here because the parent is the first place a
            // Context is available. A null stored type leaves the previous memberType in place.
            AppPreferences.init(parent.context)
            if(AppPreferences.memberType != null){
                memberType = AppPreferences.memberType!!
            }
            holder
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemSupplier = supplierBallanceList[position]
        if (itemSupplier is SupplierPaymentsSection) {
            (holder as ViewHolderSection).dateTitle.text = itemSupplier.section
        } else if (itemSupplier is SupplierPaymentsDate) {
            (holder as SupplierPaymentsByDateViewHolder).paymentsDateView.setOnClickListener{
                // Payment-date rows pass the raw paymentDate string as the id, not the formatted
                // text shown in the row.
                clickListener("SupplierPaymentsDate", itemSupplier.paymentDate, itemSupplier.currencyID)
            }
            holder.amount.text = "${Utls.priceStringFormatter(itemSupplier.amount)} ${itemSupplier.symbol}"
            holder.paymentDate.text = Utls.getDateFromDateTime(itemSupplier.paymentDate)
            holder.rentedCountTv.text = itemSupplier.count.toString()
        } else if (itemSupplier is SupplierBallance) {
            (holder as SupplierViewHolder).dressName.text = itemSupplier.dressName
            holder.rentalCount.text = itemSupplier.rentalCount.toString()
            holder.total.text = "${Utls.priceStringFormatter((itemSupplier.total.toDouble() * itemSupplier.rate.toDouble()).toString())} ${itemSupplier.symbol}"
            holder.priceTV.text = "${Utls.priceStringFormatter((itemSupplier.price.toDouble() * itemSupplier.rate.toDouble()).toString())} ${itemSupplier.symbol}"

            holder.supplierLinearLayout.setOnClickListener {
                clickListener("SupplierBallance", itemSupplier.dressID, itemSupplier.currencyID)
            }
            holder.pickupDate.text = Utls.getDateFromDateTime(itemSupplier.pickupDate)
            // Restores the checkbox from the model, because a recycled holder keeps the checked
            // state of the row it last showed.
            holder.checkBox.isChecked = itemSupplier.isChecked
            holder.supplierLinearLayout.setBackgroundColor(ContextCompat.getColor(holder.supplierLinearLayout.context, R.color.white))
            holder.discountLabel.visibility = View.GONE
            holder.discountValue.visibility = View.GONE
            if(itemSupplier.discount.toDouble() > 0){
                holder.discountLabel.visibility = View.VISIBLE
                holder.discountValue.visibility = View.VISIBLE
                // The converted discount is rounded to the nearest thousand. A discount of 12345
                // at rate 1 gives 12.345, which rounds to 12 and shows as 12000. Any converted
                // value under 500 shows as 0.
                val roundedDiscount = Math.round(itemSupplier.discount.toDouble() * itemSupplier.rate.toDouble() / 1000) * 1000
                holder.discountValue.text = "${Utls.priceStringFormatter(roundedDiscount.toString())} ${itemSupplier.symbol}"
            } else {
                holder.discountLabel.visibility = View.GONE
                holder.discountValue.visibility = View.GONE
            }
            // Runs after layout so the name's measured height is known, then gives the price view
            // that same height.
            holder.dressName.post {
                holder.priceTV.height = holder.dressName.height
            }
            // The image path is appended to the base URL with only spaces percent-encoded.
            val imgSrc = Constants.dynamicImagesUrl + itemSupplier.dressImage.replace(" ", "%20")
            Glide.with(holder.dressImageView.context)
                .load(imgSrc).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.thehourdresslogo)
                .override(250, 320)
                .centerCrop()
                .into(holder.dressImageView)

            // In admin multi-check mode a row tap toggles selection instead of opening the dress.
            // Of the two listeners set below, the one set last is the one that stays.
            if (memberType == Constants.memberTypeAdmin && isMultiCheck) {
                holder.supplierLinearLayout.setOnClickListener {
                    clickListener("SupplierBallance", itemSupplier.dressID, itemSupplier.currencyID)
                }

                holder.supplierLinearLayout.setOnClickListener {
                    // The model flag is flipped along with the box so the choice survives
                    // rebinding. The position captured at bind time is reported with it.
                    val checked = !itemSupplier.isChecked
                    holder.checkBox.isChecked = checked
                    itemSupplier.isChecked = checked
                    supplierOnCheckedChangeListener(true, checked, position)
                }
            }

            if (!isMultiCheck) {
                holder.checkBox.visibility = View.GONE
                // Every bind outside multi-check mode reports checked false with position -1,
                // which tells the caller that no selection is active.
                supplierOnCheckedChangeListener(false, false, -1)
            } else {
                holder.checkBox.visibility = View.VISIBLE
            }

            holder.supplierLinearLayout.setOnLongClickListener(object: View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    if(memberType == Constants.memberTypeAdmin) {
                        // A long-press by an admin flips multi-check for the whole list and
                        // rebinds all rows, so checkbox visibility and tap behaviour change
                        // together. For other members the method returns false, leaving the event
                        // unconsumed.
                        isMultiCheck = !isMultiCheck
                        notifyDataSetChanged()
                        return true
                    }
                    return false
                }

            })
        }
    }

    /**
     * Holds the views of a balance row, looked up once per inflated layout and reused on every
     * rebind.
     */
    inner class SupplierViewHolder (itemView: View):RecyclerView.ViewHolder(itemView){
        val dressImageView: ImageView = itemView.findViewById(R.id.home_imageview)
        val dressName: TextView = itemView.findViewById(R.id.home_title_textview)
        val priceTV: TextView = itemView.findViewById(R.id.home_price_textview)
        val rentalCount: TextView = itemView.findViewById(R.id.home_rentalcount_textview)
        val pickupDate: TextView = itemView.findViewById(R.id.home_date_textview)
        val total: TextView = itemView.findViewById(R.id.home_total_textview)
        val discountLabel: TextView = itemView.findViewById(R.id.discount_textview)
        val discountValue: TextView = itemView.findViewById(R.id.home_discount_textview_value)
        val supplierLinearLayout: LinearLayout = itemView.findViewById(R.id.item_supplier_linear_layout)
        val checkBox: CheckBox = itemView.findViewById(R.id.home_checkbox)
    }

    inner class ViewHolderSection(itemView: View): RecyclerView.ViewHolder(itemView){
        val dateTitle: TextView = itemView.findViewById(R.id.date_section_textview)
    }

    inner class SupplierPaymentsByDateViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val amount: TextView = itemView.findViewById(R.id.payment_by_date_amount)
        val rentedCountTv: TextView = itemView.findViewById(R.id.rental_count_tv)
        val paymentDate: TextView = itemView.findViewById(R.id.payment_by_date_date)
        val paymentsDateView: ConstraintLayout = itemView.findViewById(R.id.supplier_balance_date)

    }

}
