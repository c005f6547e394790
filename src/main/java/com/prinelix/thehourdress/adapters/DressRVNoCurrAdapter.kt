/*
 * Binds a list of Dress records into a RecyclerView using one of four row layouts, chosen once by
 * the constructor's itemType rather than per row. onCreateViewHolder inflates the layout for
 * itemType and wraps it in the matching holder class. onBindViewHolder tests itemType again and
 * casts the holder to that same class, so the two methods must keep the same mapping. An itemType
 * matching none of the four constants gets the rental-history layout inflated and left unfilled.
 * Each bound row reports its dress id through dressClicked, fills its text fields and loads the
 * dress image with Glide from Constants.dynamicImagesUrl.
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
import com.prinelix.thehourdress.data.Dress
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls

import java.text.DecimalFormat

/**
 * Shows every row of dressList with one layout chosen by itemType, the same for the whole adapter.
 * A tap on a row passes that dress's id to dressClicked.
 */
class DressRVNoCurrAdapter(
    private val itemType: Int,
    private val dressList: List<Dress>,
    private val dressClicked: (dressID: String) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Holds the views of item_dress, looked up once when the holder is created so that each bind
     * only assigns values; used when itemType is itemTypeDressGrid.
     */
    inner class ViewHolderDressGrid(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val dressGridLayout: RelativeLayout = itemView.findViewById(R.id.item_dress_grid_relative_layout)
        val dressGridImageView: ImageView = itemView.findViewById(R.id.item_dress_iv)
        val dressGridName: TextView = itemView.findViewById(R.id.item_dress_dressname_tv)
        val dressGridStatus: TextView = itemView.findViewById(R.id.item_dress_status_tv)
        val dressGridPrice: TextView = itemView.findViewById(R.id.item_dress_price_tv)
        val dressGridRef: TextView = itemView.findViewById(R.id.item_dress_ref_tv)
        val dressGridShare: TextView = itemView.findViewById(R.id.item_share_price_tv)

    }

    /**
     * Holder for item_dress_imageview, which has only the dress picture; the picture itself takes
     * the click.
     */
    inner class ViewHolderDressImageView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val dressImageView: ImageView = itemView.findViewById(R.id.item_dress_imageview)

    }


    /**
     * Holder for item_member_dresses, showing a member's submitted dress with its category, size,
     * submission date and an approval label.
     */
    inner class ViewHolderMemberDresses(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val memberDressLayout: RelativeLayout = itemView.findViewById(R.id.item_member_dresses_layout)
        val memberDressImageView: ImageView = itemView.findViewById(R.id.item_member_dresses_dress_imageview)
        val memberDressName: TextView = itemView.findViewById(R.id.item_member_dresses_dressname)
        val memberDressCategory: TextView = itemView.findViewById(R.id.item_member_dresses_category_tv)
        val memberDressSize: TextView = itemView.findViewById(R.id.item_member_dresses_size_tv)
        val memberDressSubmissionDate: TextView = itemView.findViewById(R.id.item_member_dresses_submissiondate_tv)
        val memberDressIsApproved: TextView = itemView.findViewById(R.id.item_member_dresses_approved_tv)

    }

    /**
     * Holder for item_rental_history, showing a rented dress with its converted price, id, rental
     * and return dates, and a size letter with an icon.
     */
    inner class ViewHolderRentalHistory(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rentalHistoryLayout: RelativeLayout = itemView.findViewById(R.id.item_rental_history_layout)
        val rentalHistoryImageView: ImageView = itemView.findViewById(R.id.item_rental_history_dress_imageview)
        val rentalHistoryName: TextView = itemView.findViewById(R.id.item_rental_history_dressname)
        val rentalHistoryPrice: TextView = itemView.findViewById(R.id.item_rental_history_price_tv)
        val rentalHistoryID: TextView = itemView.findViewById(R.id.item_rental_history_id_tv)
        val rentalHistoryRentalDate: TextView = itemView.findViewById(R.id.item_rental_history_rental_date)
        val rentalHistoryReturnDate: TextView = itemView.findViewById(R.id.item_rental_history_return_date)
        val rentalHistorySizeImage: ImageView = itemView.findViewById(R.id.item_rental_history_dress_size_imageview)
        val rentalHistorySizeText: TextView = itemView.findViewById(R.id.item_rental_history_dress_size_tv)

    }



    /**
     * Position indexes dressList directly; since getItemCount returns the list size, an empty list
     * means no bind is requested and the isNotEmpty check is a second guard.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (dressList.isNotEmpty()) {
            val dress = dressList[position]
            if (itemType == Constants.itemTypeDressGrid) {
                (holder as ViewHolderDressGrid).apply {
                    dressGridLayout.setOnClickListener {
                        dressClicked(dress.id)
                    }

                    dressGridName.text = dress.name

                    // Precedence is inactive, then not approved, then the status text itself; only
                    // the third case shows the dress's own status.
                    if(dress.isActive == false) {
                        dressGridStatus.text = "inactive"
                        dressGridStatus.setTextColor(ContextCompat.getColor(dressGridStatus.context, R.color.color_reserved))
                    }else if (dress.isApproved == false) {
                        dressGridStatus.text = "Not Approved"
                        dressGridStatus.setTextColor(ContextCompat.getColor(dressGridStatus.context, R.color.color_reserved))
                    }else {
                        dressGridStatus.text = dress.status
                        // The available colour is the default, so a status containing neither word
                        // keeps it; the contains checks are case-sensitive and "Available" is
                        // tested first.
                        dressGridStatus.setTextColor(ContextCompat.getColor(dressGridStatus.context, R.color.color_available))
                        if (dress.status.contains("Available")) {
                            dressGridStatus.setTextColor(
                                ContextCompat.getColor(
                                    dressGridStatus.context,
                                    R.color.color_available
                                )
                            )
                        } else if (dress.status.contains("Reserved")) {
                            dressGridStatus.setTextColor(
                                ContextCompat.getColor(
                                    dressGridStatus.context,
                                    R.color.color_reserved
                                )
                            )
                        }
                    }

                    // Preferences are initialised from the row's context before currencyInUSD is
                    // read below.
                    AppPreferences.init(dressGridPrice.context)
                    // Rate is a multiplier from the base price to the local currency, falling back
                    // to "1"; a non-numeric string throws NumberFormatException.
                    val rate: Double = (dress.rate ?: "1").toDouble()

                    // The local price is rate times rentalPrice plus the symbol, e.g. rate "3.75"
                    // and price "120" give 450.0 passed to priceStringFormatter; in USD mode the
                    // text is overwritten with the raw price, e.g. "120 $". A blank price clears
                    // the field so a recycled row keeps no old value.
                    if (dress.rentalPrice.trim() != "") {
                        dressGridPrice.text = Utls.priceStringFormatter((rate * dress.rentalPrice.toDouble()).toString()) + " " + dress.symbol
                        if (AppPreferences.currencyInUSD == true) dressGridPrice.text = DecimalFormat("0.####").format(dress.rentalPrice.toDouble()) + " $"
                    } else dressGridPrice.text = ""

                    if (dress.ownerShare.trim() != "") {
                        // Owner share follows the same rule but without priceStringFormatter, so
                        // 3.75 times "40" shows the Double as "150.0" plus the symbol.
                        dressGridShare.text = (rate * dress.ownerShare.toDouble()).toString() + " " + dress.symbol
                        if (AppPreferences.currencyInUSD == true) dressGridShare.text = DecimalFormat("0.####").format(dress.ownerShare.toDouble()) + " $"
                    } else dressGridShare.text = ""

                    dressGridRef.text = dress.reference

                    //get image
                    val url: String = Constants.dynamicImagesUrl + dress.image.replace(" ", "%20")
                    // Only spaces in the file name are encoded, e.g. "red dress.jpg" becomes
                    // "red%20dress.jpg". Glide's dontTransform removes the centerCrop set just
                    // before it, so grid images are requested at 561 by 720 without cropping;
                    // DiskCacheStrategy.ALL keeps both the source and the resized copy on disk.
                    Glide.with(dressGridImageView.context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.thehourdresslogo)
                        .override(561, 720)
                        .centerCrop()
                        .dontTransform()
                        .into(dressGridImageView)
                }
            } else if (itemType == Constants.itemTypeDressImageView) {
                (holder as ViewHolderDressImageView).apply {
                    // The whole image is the click target in this layout.
                    dressImageView.setOnClickListener {
                        dressClicked(dress.id)
                    }

                    //get image
                    val url: String = Constants.dynamicImagesUrl + dress.image.replace(" ", "%20")
                    // Unlike the grid, this request keeps centerCrop, so the picture fills a 175
                    // by 224 target and the excess is cut off.
                    Glide.with(dressImageView.context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.thehourdresslogo)
                        .override(175, 224)
                        .centerCrop()
                        .into(dressImageView)
                }
            } else if (itemType == Constants.itemTypeMemberDresses) {
                (holder as ViewHolderMemberDresses).apply {
                    // The whole row passes the dress id to the caller on tap.
                    memberDressLayout.setOnClickListener {
                        dressClicked(dress.id)
                    }

                    memberDressName.text = dress.name
                    memberDressCategory.text = dress.category
                    memberDressSize.text = dress.size
                    memberDressSubmissionDate.text = Utls.getDateFromDateTime(dress.submissionDate)
                    // Both branches set visibility, so a recycled holder never keeps the label
                    // from an approved dress.
                    if (dress.isApproved) memberDressIsApproved.visibility = View.VISIBLE else memberDressIsApproved.visibility = View.GONE

                    //get image
                    val url: String = Constants.dynamicImagesUrl + dress.image.replace(" ", "%20")
                    // No size override or crop is given here, so Glide sizes the image from the
                    // target view.
                    Glide.with(memberDressImageView.context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.thehourdresslogo)
                        .into(memberDressImageView)
                }
            } else if (itemType == Constants.itemTypeRentalHistory) {
                (holder as ViewHolderRentalHistory).apply {
                    rentalHistoryLayout.setOnClickListener {
                        dressClicked(dress.id)
                    }

                    rentalHistoryName.text = dress.name

                    // This price always applies the rate with no fallback and ignores
                    // currencyInUSD, e.g. "80" at rate "2" shows the formatted 160.0 plus the
                    // symbol.
                    if (dress.rentalPrice.trim().length > 0) rentalHistoryPrice.text = Utls.priceStringFormatter((dress.rentalPrice.toDouble() * dress.rate.toDouble()).toString()) + " " + dress.symbol
                    else rentalHistoryPrice.text = ""

                    // The id is parsed as a number and printed with up to four decimals, so
                    // "00125" shows "125" and "12.50" shows "12.5"; a non-numeric id throws
                    // NumberFormatException.
                    if (dress.id.length > 0) rentalHistoryID.text = DecimalFormat("0.####").format(dress.id.toDouble())

                    rentalHistoryRentalDate.text = Utls.getDateFromDateTime(dress.rentalDate)
                    rentalHistoryReturnDate.text = Utls.getDateFromDateTime(dress.returnDate)

                    // The first character of size picks the icon, case-insensitively: 'm' gives
                    // ic_red and 'l' gives ic_green_cirlce. Other letters show no icon.
                    rentalHistorySizeImage.setImageDrawable(null)
                    if (dress.size.trim().length > 0) {
                        // The text shows the first character as stored, case kept, so "medium"
                        // shows "m"; the blank check uses the trimmed size but the character is
                        // read from the untrimmed one, so " M" shows a space and gets no icon.
                        rentalHistorySizeText.text = dress.size[0].toString()
                        if (dress.size.lowercase()[0] == 'm') {
                            rentalHistorySizeImage.setImageResource(R.drawable.ic_red)
                        } else if (dress.size.lowercase()[0] == 'l') {
                            rentalHistorySizeImage.setImageResource(R.drawable.ic_green_cirlce)
                        }
                    }

                    //get image
                    val url: String = Constants.dynamicImagesUrl + dress.image.replace(" ", "%20")
                    // The rental row uses the same 175 by 224 centre crop as the image-only row.
                    Glide.with(rentalHistoryImageView.context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.thehourdresslogo)
                        .override(175, 224)
                        .centerCrop()
                        .into(rentalHistoryImageView)
                }
            }
        }
    }

    /**
     * viewType is not consulted because every row shares one layout; getItemViewType is not
     * overridden, so it is always 0.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (itemType == Constants.itemTypeDressGrid) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dress, parent, false)
            return ViewHolderDressGrid(view)
        } else if (itemType == Constants.itemTypeDressImageView) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dress_imageview, parent, false)
            return ViewHolderDressImageView(view)
        } else if (itemType == Constants.itemTypeMemberDresses) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_member_dresses, parent, false)
            return ViewHolderMemberDresses(view)
        } else {
            // Any itemType other than the first three constants lands here, not only
            // itemTypeRentalHistory.
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rental_history, parent, false)
            return ViewHolderRentalHistory(view)
        }
    }

    /**
     * The count follows the list passed in; the adapter holds a read-only List and never changes
     * it itself.
     */
    override fun getItemCount(): Int {
        return dressList.size
    }
}
