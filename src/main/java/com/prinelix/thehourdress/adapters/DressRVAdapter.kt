/*
 * Binds a list of Dress records to RecyclerView rows, using one of four row layouts: a dress grid
 * card, an image-only tile, a member's submitted dress, or a rental history entry.
 * onCreateViewHolder inflates the layout that matches itemType, and onBindViewHolder casts the
 * holder to the class for that same itemType before filling its views. Every bound row sends the
 * dress id to dressClicked when tapped. Grid prices are converted with the constructor's currency
 * rate, while rental history uses each dress's own rate and symbol. Images load through Glide from
 * Constants.dynamicImagesUrl plus the dress image name.
 */
package com.prinelix.thehourdress.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.data.Currency
import com.prinelix.thehourdress.data.Dress
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls
import java.text.DecimalFormat

/**
 * Every row uses one layout, chosen by the constructor's itemType rather than per position.
 * dressClicked receives the clicked dress's id.
 */
class DressRVAdapter(
    private val itemType:Int,
    private val dressList: List<Dress>,
    private val currency: Currency?,
    private val dressClicked: (dressID:String) -> Unit,
):  RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    /**
     * Holds the grid card's views, looked up once when the view is inflated, so binding a recycled
     * row does not call findViewById again.
     */
    inner class ViewHolderDressGrid(itemView: View): RecyclerView.ViewHolder(itemView) {
        val dressGridLayout = itemView.findViewById<RelativeLayout>(R.id.item_dress_grid_relative_layout)
        val dressGridImageView = itemView.findViewById<ImageView>(R.id.item_dress_iv)
        val dressGridName = itemView.findViewById<TextView>(R.id.item_dress_dressname_tv)
        val dressGridStatus = itemView.findViewById<TextView>(R.id.item_dress_status_tv)
        val dressGridPrice = itemView.findViewById<TextView>(R.id.item_dress_price_tv)
        val dressGridRef = itemView.findViewById<TextView>(R.id.item_dress_ref_tv)
        val dressGridShare = itemView.findViewById<TextView>(R.id.item_share_price_tv)
    }

    /**
     * Image-only tile; its single ImageView is also the click target.
     */
    inner class ViewHolderDressImageView(itemView: View): RecyclerView.ViewHolder(itemView) {
        val dressImageView = itemView.findViewById<ImageView>(R.id.item_dress_imageview)
    }
    /**
     * Member row views; memberDressIsApproved is shown or hidden on each bind instead of being
     * filled with text.
     */
    inner class ViewHolderMemberDresses(itemView: View): RecyclerView.ViewHolder(itemView) {
        val memberDressLayout = itemView.findViewById<RelativeLayout>(R.id.item_member_dresses_layout)
        val memberDressImageView = itemView.findViewById<ImageView>(R.id.item_member_dresses_dress_imageview)
        val memberDressName = itemView.findViewById<TextView>(R.id.item_member_dresses_dressname)
        val memberDressCategory = itemView.findViewById<TextView>(R.id.item_member_dresses_category_tv)
        val memberDressSize = itemView.findViewById<TextView>(R.id.item_member_dresses_size_tv)
        val memberDressSubmissionDate = itemView.findViewById<TextView>(R.id.item_member_dresses_submissiondate_tv)
        val memberDressIsApproved = itemView.findViewById<TextView>(R.id.item_member_dresses_approved_tv)
    }

    /**
     * Rental history row views, including a size badge drawn as an image plus a one-letter label.
     */
    inner class ViewHolderRentalHistory(itemView: View): RecyclerView.ViewHolder(itemView) {
        val rentalHistoryLayout = itemView.findViewById<RelativeLayout>(R.id.item_rental_history_layout)
        val rentalHistoryImageView = itemView.findViewById<ImageView>(R.id.item_rental_history_dress_imageview)
        val rentalHistoryName = itemView.findViewById<TextView>(R.id.item_rental_history_dressname)
        val rentalHistoryPrice = itemView.findViewById<TextView>(R.id.item_rental_history_price_tv)
        val rentalHistoryID = itemView.findViewById<TextView>(R.id.item_rental_history_id_tv)
        val rentalHistoryRentalDate = itemView.findViewById<TextView>(R.id.item_rental_history_rental_date)
        val rentalHistoryReturnDate = itemView.findViewById<TextView>(R.id.item_rental_history_return_date)
        val rentalHistorySizeImage = itemView.findViewById<ImageView>(R.id.item_rental_history_dress_size_imageview)
        val rentalHistorySizeText = itemView.findViewById<TextView>(R.id.item_rental_history_dress_size_tv)
    }

    /**
     * viewType is ignored because every row shares the constructor's itemType. Views are inflated
     * with attachToRoot false because RecyclerView attaches them itself. The final else inflates
     * the rental history layout for itemTypeRentalHistory and for any value that matches none of
     * the earlier checks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       if (itemType == Constants.itemTypeDressGrid){
           val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dress,parent,false)
           return ViewHolderDressGrid(view)
       }
        else if (itemType == Constants.itemTypeDressImageView){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dress_imageview,parent,false)
            return ViewHolderDressImageView(view)
        }else if (itemType == Constants.itemTypeMemberDresses){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_member_dresses,parent,false)
            return ViewHolderMemberDresses(view)
        }
        else{
           val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rental_history,parent,false)
           return ViewHolderRentalHistory(view)
       }
    }

    /**
     * Holders are recycled, so a blank rentalPrice or ownerShare clears the text that the
     * previous row left.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (dressList.isNotEmpty()) {
            // position falls within 0 until getItemCount, which is dressList.size, so it indexes
            // the list directly.
            val dress = dressList[position]

            if (itemType == Constants.itemTypeDressGrid) {
                // The cast matches the holder type because onCreateViewHolder picked the class
                // from the same itemType; the local name shadows the parameter.
                val holder = holder as ViewHolderDressGrid
                // The listener is replaced on every bind, so a recycled holder reports the id of
                // the dress it now shows rather than the previous one.
                holder.dressGridLayout.setOnClickListener {
                    dressClicked(dress.id)
                }

                holder.dressGridName.text = dress.name

                // Status checks run in order: inactive wins over not approved, and only an active,
                // approved dress shows its own status text. For example, an inactive and
                // unapproved dress shows "inactive" in the reserved colour.
                if (!dress.isActive){
                    holder.dressGridStatus.text = "inactive"
                    holder.dressGridStatus.setTextColor(
                        ContextCompat.getColor(
                            holder.dressGridStatus.context,
                        R.color.color_reserved))
                }
                else if (!dress.isApproved){
                    holder.dressGridStatus.text = "Not Approved"
                    holder.dressGridStatus.setTextColor(
                        ContextCompat.getColor(
                            holder.dressGridStatus.context,
                            R.color.color_reserved))
                }
                else{
                    holder.dressGridStatus.text = dress.status
                    // The available colour is the default. The contains checks below may override
                    // it, so a status mentioning neither word stays in the available colour, and
                    // one containing both words matches Available first.
                    holder.dressGridStatus.setTextColor(
                        ContextCompat.getColor(
                            holder.dressGridStatus.context,
                            R.color.color_available))

                    if (dress.status.contains("Available")){
                        holder.dressGridStatus.setTextColor(
                            ContextCompat.getColor(
                                holder.dressGridStatus.context,
                                R.color.color_available))
                    }else if (dress.status.contains("Reserved")){
                        holder.dressGridStatus.setTextColor(
                            ContextCompat.getColor(
                            holder.dressGridStatus.context,
                            R.color.color_reserved))
                    }
                }

                // AppPreferences is initialised with this view's context before currencyInUSD is
                // read further down.
                AppPreferences.init(holder.dressGridPrice.context)
                val rateAsDouble = (currency?.rate ?: "1").toDouble()

                if (dress.rentalPrice.trim() != ""){
                    // Example: rentalPrice "50" and rate "0.5" give 25.0, which is passed to
                    // priceStringFormatter as "25.0" and followed by the currency symbol, or "$"
                    // when currency is null.
                    holder.dressGridPrice.text = "${Utls.priceStringFormatter((dress.rentalPrice.toDouble() * rateAsDouble).toString())} ${currency?.symbol ?: "$"}"
                    // When the USD preference is true, the converted text is overwritten with the
                    // raw price and a "$" sign. DecimalFormat "0.####" drops trailing zeros and
                    // keeps up to four decimals, so 50.0 shows "50" and 12.5 shows "12.5".
                    if (AppPreferences.currencyInUSD == true){
                        holder.dressGridPrice.text = "${DecimalFormat("0.####").format(dress.rentalPrice.toDouble())} $"
                    }

                }
                else holder.dressGridPrice.text = ""

                // The owner share uses the same conversion, symbol and USD override as the rental
                // price.
                if (dress.ownerShare.trim() != "") {
                    holder.dressGridShare.text = "${Utls.priceStringFormatter((dress.ownerShare.toDouble() * rateAsDouble).toString())} ${currency?.symbol ?: "$"}"

                    if (AppPreferences.currencyInUSD == true) {
                        holder.dressGridShare.text = "${DecimalFormat("0.####").format(dress.ownerShare.toDouble())} $"
                    }
                }
                else holder.dressGridShare.text = ""

                holder.dressGridRef.text = dress.reference

                // Only spaces in the image name are replaced with %20; no other characters are
                // escaped. DiskCacheStrategy.ALL caches both the downloaded source and the decoded
                // result, and override asks Glide to decode at 561x720.
                Glide.with(holder.dressGridImageView.context)
                    .load(Constants.dynamicImagesUrl + dress.image.replace(" ", "%20"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.thehourdresslogo)
                    .override(561,720)
                    .centerCrop()
                    .dontTransform()
                    .into(holder.dressGridImageView)
            }

            else if (itemType == Constants.itemTypeDressImageView) {
                val holder = holder as ViewHolderDressImageView
                holder.dressImageView.setOnClickListener {
                    dressClicked(dress.id)
                }

                // Tiles load the same URL form as the grid but decode at 175x224, center-cropped
                // to fill the small image.
                Glide.with(holder.dressImageView.context)
                    .load(Constants.dynamicImagesUrl + dress.image.replace(" ", "%20"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.thehourdresslogo)
                    .override(175,224)
                    .centerCrop()
                    .into(holder.dressImageView)
            }

            else if (itemType == Constants.itemTypeMemberDresses) {
                val holder = holder as ViewHolderMemberDresses

                holder.memberDressLayout.setOnClickListener {
                    dressClicked(dress.id)
                }

                holder.memberDressName.text = dress.name
                holder.memberDressCategory.text = dress.category
                holder.memberDressSize.text = dress.size
                // submissionDate is passed through Utls.getDateFromDateTime before it is
                // displayed.
                holder.memberDressSubmissionDate.text = Utls.getDateFromDateTime(dress.submissionDate)

                // Both branches set visibility, because a recycled holder may still show the badge
                // from an approved dress.
                if (dress.isApproved){
                    holder.memberDressIsApproved.visibility = View.VISIBLE
                }else{
                    holder.memberDressIsApproved.visibility = View.GONE
                }

                Glide.with(holder.memberDressImageView.context)
                    .load(Constants.dynamicImagesUrl + dress.image.replace(" ", "%20"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.thehourdresslogo)
                    .into(holder.memberDressImageView)
            }
            else if (itemType == Constants.itemTypeRentalHistory) {
                val holder = holder as ViewHolderRentalHistory
                holder.rentalHistoryLayout.setOnClickListener {
                    dressClicked(dress.id)
                }

                holder.rentalHistoryName.text = dress.name

                // The price here uses the dress's own rate and symbol fields, not the
                // constructor's currency, and it has no USD override. Both rentalPrice and rate
                // must parse as numbers.
                if (dress.rentalPrice.trim().isNotEmpty()){
                    holder.rentalHistoryPrice.text = "${Utls.priceStringFormatter((dress.rentalPrice.toDouble() * dress.rate.toDouble()).toString())} ${dress.symbol}"
                }
                else holder.rentalHistoryPrice.text = ""

                if (dress.id.isNotEmpty()) {
                    // The id is parsed as a number and reformatted, so "120.0" shows as "120". An
                    // id that is not numeric throws.
                    holder.rentalHistoryID.text = DecimalFormat("0.####").format(dress.id.toDouble())
                }
                // Rental and return dates go through the same date helper as the member submission
                // date.
                holder.rentalHistoryRentalDate.text = Utls.getDateFromDateTime(dress.rentalDate)
                holder.rentalHistoryReturnDate.text = Utls.getDateFromDateTime(dress.returnDate)

                // Only sizes starting with m or l, in either case, show a size image. Any other
                // size shows none.
                holder.rentalHistorySizeImage.setImageDrawable(null)
                if (dress.size.trim().length > 0) {
                    holder.rentalHistorySizeText.text = dress.size[0].toString()  // Take the first letter

                    // Set the appropriate image resource based on the first letter
                    when (dress.size.lowercase()[0]) {  // Use lowercase for case-insensitive matching
                        'm' -> holder.rentalHistorySizeImage.setImageResource(R.drawable.ic_red)
                        'l' -> holder.rentalHistorySizeImage.setImageResource(R.drawable.ic_green_cirlce)
                    }
                }

                // Glide loads into a recycled ImageView the same way as the tiles, replacing any
                // request still pending for that view.
                Glide.with(holder.rentalHistoryImageView.context)
                    .load(Constants.dynamicImagesUrl + dress.image.replace(" ", "%20"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.thehourdresslogo)
                    .override(175,224)
                    .centerCrop()
                    .into(holder.rentalHistoryImageView)
            }

        }
    }

    /**
     * This count sets the range of positions RecyclerView passes to onBindViewHolder; an empty
     * list produces no rows.
     */
    override fun getItemCount(): Int {
        return dressList.size
    }

}
