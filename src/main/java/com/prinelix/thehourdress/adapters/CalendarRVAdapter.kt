/*
 * Binds a mixed calendar list to a RecyclerView in one of two modes chosen by itemType. In the
 * appointment mode, getItemViewType sorts each entry into an appointment card, a blocking period
 * or a date header, and onCreateViewHolder inflates the matching layout. In the member mode every
 * entry is an Appointment shown with a horizontal nested list of its selected dresses.
 * onCreateViewHolder also loads memberType from AppPreferences, which onBindViewHolder later reads
 * to decide whether admins get the laundry and return buttons. Button taps open a confirmation
 * dialog. A confirmed action calls a constructor callback, writes the new state into the
 * Appointment object, and updates the row's views in place.
 */
package com.prinelix.thehourdress.adapters

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.button.MaterialButton
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.data.Appointment
import com.prinelix.thehourdress.data.AppointmentsParent
import com.prinelix.thehourdress.data.DateSection
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls

/**
 * The adapter only reads calendarList, but the confirm dialogs change fields on the Appointment
 * objects inside it, so those changes survive rebinds of the same list. fragmentID decides whether
 * appointment cards show a picture. itemType picks the layout family. The String pair callbacks
 * receive (memberID, calendarID) for calendarClickListener and (calendarID, agreementID as text)
 * for the return and laundry callbacks. checkIfDressesShouldBeSentToLaundry takes no arguments and
 * runs only after a return is confirmed.
 */
class CalendarRVAdapter(
        private val fragmentID: Int,
        private val itemType: Int,
        private val calendarList: List<AppointmentsParent>,
        private val dressClicked: (dressAndOutLet: String) -> Unit,
        private val calendarClickListener: (String, String) -> Unit,
        val  returnedClicked: (String, String) -> Unit,
        val sendToLaundryClicked: (String, String) -> Unit,
        val returnFromLaundryClicked: (String, String) -> Unit,
        val checkIfDressesShouldBeSentToLaundry: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. They are local to this adapter and separate from Constants.itemType
     * values.
     */
    private  val item_type_appointment = 1
    private  val item_type_date_section = 2
    private  val item_type_blocking = 3
    /**
     * Stays empty until onCreateViewHolder copies it from AppPreferences. Holders are created
     * before they are bound, so the admin checks in onBindViewHolder see the loaded value.
     */
    private var memberType = ""
    /**
     * Compared with the fragmentID constructor argument. Only when it equals 1 does an appointment
     * card load its picture.
     */
    private  val appointmentFragmentID = 1



    /**
     * Selects the binding path first by itemType, then by the runtime class of the entry. In
     * appointment mode an entry that is neither an Appointment nor a DateSection binds nothing.
     * For Appointment entries the holder is cast according to getItemViewType, so that method and
     * onCreateViewHolder must keep producing matching holder classes.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (itemType == Constants.itemTypeAppointment) {

            if (calendarList[position] is Appointment ) {
                if(getItemViewType(position) == item_type_appointment){
                    val holder = holder as ViewHolderAppointment
                    val calendar = calendarList[position] as Appointment
                    holder.calendarName.text = calendar.name
                    // Trimming means a mobile number made only of spaces hides both the number and
                    // its label.
                    if (calendar.mobile.trim() == "") {
                        holder.calendarMobileHint.visibility = View.GONE
                        holder.calendarMobile.visibility = View.GONE
                    } else {
                        holder.calendarMobile.visibility = View.VISIBLE
                        holder.calendarMobileHint.visibility = View.VISIBLE
                        holder.calendarMobile.text = calendar.mobile
                    }
                    holder.calendarDate.text = Utls.getDateFromDateTime(calendar.dateTimeFrom)
                    // Shows the range as the start time and end time from Utls joined by " - ".
                    // Both values are taken from full date-time strings, and the date shown is
                    // only the start date.
                    holder.calendarTime.text = Utls.getTimeFromDateTime(calendar.dateTimeFrom) + " - " + Utls.getTimeFromDateTime(calendar.dateTimeTo)
                    holder.calendarTypeTV.text = calendar.appointmentType
                    // Picks the singular or plural label. For example, a dressesCount of 2 gives
                    // "Items" and a count of 1 gives "Item".
                    val item = if (calendar.dressesCount > 1) "Items" else "Item"
                    holder.visitorsHint.text = "Visitors: "
                    holder.calendarVisitors.text = calendar.nbVisitors.toString()
                    // With 3 visitors and 2 dresses the text becomes "3 - 2 Items". With 1 dress
                    // only the visitor count "3" is shown.
                    if (calendar.dressesCount > 1) {
                        holder.calendarVisitors.text = calendar.nbVisitors.toString() + " - " + calendar.dressesCount.toString() + " " + item
                    }
                    holder.calendarVisitors.visibility = View.VISIBLE
                    holder.visitorsHint.visibility = View.VISIBLE
                    // Rows with no visitors, and return appointments, show the dress count
                    // instead. With 2 dresses the label becomes "Items: " and the value "2". With
                    // one dress or none, both the label and the value are hidden.
                    if (calendar.nbVisitors == 0 || calendar.appointmentType == Constants.calendar_return) {
                        if (calendar.dressesCount > 1) {
                            holder.visitorsHint.text = "$item: "
                            holder.calendarVisitors.text = calendar.dressesCount.toString()
                        } else {
                            holder.calendarVisitors.visibility = View.GONE
                            holder.visitorsHint.visibility = View.GONE
                        }
                    }
                    // Every bind hides the ring icon, whatever the appointment data says.
                    holder.calendarRing.visibility = View.GONE

                    if(appointmentFragmentID == fragmentID){
                        holder.calendarPicture.visibility = View.VISIBLE
                        // The image name is appended to Constants.dynamicImagesUrl with spaces
                        // escaped. For example, "red dress.jpg" becomes "red%20dress.jpg". Glide
                        // requests a 187x240 size, keeps both the source and the resized result in
                        // the disk cache, and shows the app logo until the load finishes.
                        val imageUrl = Constants.dynamicImagesUrl + (calendar.image).replace(" ","%20")
                        Glide.with(holder.calendarPicture.context).load(imageUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.thehourdresslogo)
                                .override(187 ,240)
                                .centerCrop()
                                .dontTransform()
                                .into(holder.calendarPicture)
                    }
                    else{
                        holder.calendarPicture.visibility = View.GONE
                    }


                    // change background when it is final payment
                    holder.calendarLinearLayout.setBackgroundColor(ContextCompat.getColor(holder.calendarLinearLayout.context, R.color.white))
                    // A pickup with isFinalPayment equal to 1 takes priority over the Bridal
                    // shade. Every other case is set explicitly, so a recycled row never keeps the
                    // previous row's colour.
                    if (calendar.appointmentType == Constants.calendar_pickup && calendar.isFinalPayment == 1) {
                        holder.calendarLinearLayout.setBackgroundColor(ContextCompat.getColor(holder.calendarLinearLayout.context, R.color.finalPaymentColor))
                    }
                    else
                    {
                        if(calendar.occasion == "Bridal") holder.calendarLinearLayout.setBackgroundColor(ContextCompat.getColor(holder.calendarLinearLayout.context, R.color.near_white))
                        else holder.calendarLinearLayout.setBackgroundColor(ContextCompat.getColor(holder.calendarLinearLayout.context, R.color.white))
                    }

                    holder.calendarLinearLayout.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Hands the card's memberID and calendarID to the host.
                            calendarClickListener(calendar.memberID , calendar.calendarID)
                        }
                    })

                    // Holders are recycled, so every admin control is hidden and the alpha is
                    // restored before the branches below show only what this appointment needs. An
                    // appointment that matches no branch stays in this reset state.
                    holder.sendToLaundryDateLayout.visibility = View.GONE
                    holder.returnLaundryDateLayout.visibility = View.GONE
                    holder.sendToLaundryBtn.visibility = View.GONE
                    holder.returnLaundryBtn.visibility = View.GONE
                    holder.returnDateLayout.visibility = View.GONE
                    holder.returnButton.visibility = View.GONE
                    holder.calendarLinearLayout.alpha = 1f


                        // Laundry controls appear only on laundry appointments and only when the
                        // stored member type equals Constants.memberTypeAdmin.
                        if (calendar.appointmentType == Constants.calendar_laundry &&  memberType == Constants.memberTypeAdmin){
                            holder.sendToLaundryBtn.setOnClickListener(object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    val builder = AlertDialog.Builder(holder.sendToLaundryBtn.context)
                                    builder.setTitle("Laundry")
                                    builder.setMessage("Send to Laundry?")
                                    val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                                        when (which) {
                                            DialogInterface.BUTTON_POSITIVE ->{
                                                // After the host is told, the Appointment is marked
                                                // as sent (sendToLaundry 1) with a send timestamp in
                                                // Utls' web format. The row is then redrawn by hand
                                                // to look like the sendToLaundry == 1 case below, so
                                                // no adapter notify call is needed.
                                                sendToLaundryClicked(calendar.calendarID , calendar.agreementID.toString())
                                                calendar.sendToLaundry = 1
                                                calendar.laundrySendDate = Utls.getCurrentDateTimeWebFormat()
                                                holder.sendToLaundryDateLayout.visibility = View.VISIBLE
                                                holder.returnLaundryDateLayout.visibility = View.GONE
                                                holder.sendToLaundryBtn.visibility = View.GONE
                                                holder.returnLaundryBtn.visibility = View.VISIBLE
                                                // Fills the date with Utls.getCurrentDate()
                                                // directly. A later rebind instead formats the
                                                // stored laundrySendDate through
                                                // getDateFromDateTime.
                                                holder.sendLaundryDate.text = Utls.getCurrentDate()
                                                holder.calendarLinearLayout.alpha = 0.45f
                                            }
                                            DialogInterface.BUTTON_NEGATIVE -> {
                                                dialog.dismiss()
                                            }
                                        }
                                    }
                                    builder.setPositiveButton("Send", dialogClickListener)
                                    builder.setNegativeButton("cancel", dialogClickListener)
                                    val dialog = builder.create()
                                    dialog.show()
                                }
                            })

                            // Both laundry listeners are attached on every laundry bind. Only the
                            // button made visible by the state check below can actually be tapped.
                            holder.returnLaundryBtn.setOnClickListener(object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    // Builds the dialog from the send button's context, which
                                    // belongs to the same row as the return button.
                                    val builder = AlertDialog.Builder(holder.sendToLaundryBtn.context)
                                    builder.setTitle("Laundry")
                                    builder.setMessage("Return from Laundry?")
                                    val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                                        when (which) {
                                            DialogInterface.BUTTON_POSITIVE ->{
                                                // Marks the Appointment as back from laundry
                                                // (sendToLaundry 0) and reveals both date rows. The
                                                // row stays dimmed from its sent state, which
                                                // matches how state 0 is drawn on a rebind.
                                                returnFromLaundryClicked(calendar.calendarID , calendar.agreementID.toString())
                                                calendar.sendToLaundry = 0
                                                calendar.laundryReturnDate = Utls.getCurrentDateTimeWebFormat()
                                                holder.sendToLaundryDateLayout.visibility = View.VISIBLE
                                                holder.returnLaundryDateLayout.visibility = View.VISIBLE
                                                holder.sendToLaundryBtn.visibility = View.GONE
                                                holder.returnLaundryBtn.visibility = View.GONE
                                                holder.returnLaundryDate.text = Utls.getCurrentDate()
                                            }
                                            DialogInterface.BUTTON_NEGATIVE -> {
                                                dialog.dismiss()
                                            }
                                        }
                                    }
                                    builder.setPositiveButton("OK", dialogClickListener)
                                    builder.setNegativeButton("Cancel", dialogClickListener)
                                    val dialog = builder.create()
                                    dialog.show()



                                }
                            })

                            // Laundry state as stored on the Appointment. A value of 1 means sent
                            // and awaiting return: the row is dimmed and shows the return button.
                            // A value of 0 means finished: it is dimmed, shows both dates and has
                            // no buttons. A value of 2 means not yet sent: it is at full opacity
                            // with only the send button. Any other value keeps the hidden reset
                            // state.
                            if (calendar.sendToLaundry == 1){
                                holder.calendarLinearLayout.alpha = 0.45f
                                holder.sendToLaundryDateLayout.visibility = View.VISIBLE
                                holder.returnLaundryDateLayout.visibility = View.GONE
                                holder.sendToLaundryBtn.visibility = View.GONE
                                holder.returnLaundryBtn.visibility = View.VISIBLE
                                // An empty stored date leaves whatever text the recycled TextView
                                // already holds.
                                if (calendar.laundrySendDate != "") holder.sendLaundryDate.text = Utls.getDateFromDateTime(calendar.laundrySendDate)
                            }
                            else if (calendar.sendToLaundry == 0){
                                holder.calendarLinearLayout.alpha = 0.45f
                                holder.sendToLaundryDateLayout.visibility = View.VISIBLE
                                holder.returnLaundryDateLayout.visibility = View.VISIBLE
                                holder.sendToLaundryBtn.visibility = View.GONE
                                holder.returnLaundryBtn.visibility = View.GONE
                                if (calendar.laundrySendDate != "") holder.sendLaundryDate.text = Utls.getDateFromDateTime(calendar.laundrySendDate)
                                if (calendar.laundryReturnDate != "") holder.returnLaundryDate.text = Utls.getDateFromDateTime(calendar.laundryReturnDate)
                            }
                            else if (calendar.sendToLaundry == 2){
                                // Alpha and the date rows are set again here even though the reset
                                // above already set them, so this state never looks dimmed.
                                holder.calendarLinearLayout.alpha = 1f
                                holder.sendToLaundryDateLayout.visibility = View.GONE
                                holder.returnLaundryDateLayout.visibility = View.GONE
                                holder.sendToLaundryBtn.visibility = View.VISIBLE
                                holder.returnLaundryBtn.visibility = View.GONE
                            }


                        }
                        else if (calendar.appointmentType == Constants.calendar_return && memberType == Constants.memberTypeAdmin){
                            // Return appointments seen by an admin show either the stored return
                            // date (isReturned 1) or the return button (any other value).
                            if (calendar.isReturned == 1){
                                holder.returnDateLayout.visibility = View.VISIBLE
                                if (calendar.returnedDate != "") holder.returnDate.text = Utls.getDateFromDateTime(calendar.returnedDate)
                                holder.returnButton.visibility = View.GONE
                            }
                            else
                            {
                                holder.returnButton.visibility = View.VISIBLE
                                holder.returnButton.setOnClickListener(object : View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        val builder = AlertDialog.Builder(holder.returnButton.context)
                                        builder.setTitle("Return Dress")
                                        builder.setMessage("Are you sure that the dress is returned?")
                                        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                                            when (which) {
                                                DialogInterface.BUTTON_POSITIVE ->{
                                                    // The order matters: the host is told first, then
                                                    // the Appointment is flagged as returned with a
                                                    // web-format timestamp, the row swaps its button for
                                                    // today's date, and finally
                                                    // checkIfDressesShouldBeSentToLaundry runs so the
                                                    // host can react to the return that was just
                                                    // recorded.
                                                    returnedClicked(calendar.calendarID , calendar.agreementID.toString())
                                                    calendar.isReturned = 1
                                                    calendar.returnedDate = Utls.getCurrentDateTimeWebFormat()
                                                    holder.returnButton.visibility = View.GONE
                                                    holder.returnDateLayout.visibility = View.VISIBLE
                                                    holder.returnDate.text = Utls.getCurrentDate()
                                                    dialog.dismiss()
                                                    checkIfDressesShouldBeSentToLaundry()
                                                }
                                                DialogInterface.BUTTON_NEGATIVE -> {
                                                    dialog.dismiss()
                                                }
                                            }
                                        }
                                        builder.setPositiveButton("Return", dialogClickListener)
                                        builder.setNegativeButton("cancel", dialogClickListener)
                                        val dialog = builder.create()
                                        dialog.show()
                                    }
                                })
                            }
                        }
                        else{
                            // Non-admins, and appointment types other than laundry and return,
                            // never see the return controls.
                            holder.returnDateLayout.visibility = View.GONE
                            holder.returnButton.visibility = View.GONE
                        }
                }
                else if(getItemViewType(position) == item_type_blocking){
                    // A blocking entry shows only its start and end, each split into a date and a
                    // time.
                    val holder = holder as ViewHolderBlocking
                    val calendar = calendarList[position] as Appointment
                    holder.dateFrom.text = Utls.getDateFromDateTime(calendar.dateTimeFrom)
                    holder.timeFrom.text = Utls.getTimeFromDateTime(calendar.dateTimeFrom)
                    holder.dateTo.text = Utls.getDateFromDateTime(calendar.dateTimeTo)
                    holder.timeTo.text = Utls.getTimeFromDateTime(calendar.dateTimeTo)
                }

            }
            else if(calendarList[position] is DateSection){
                // A date header simply shows its preformatted date string.
                val holder = holder as ViewHolderDateSection
                val calendar = calendarList[position] as DateSection
                holder.dateTitle.text = calendar.date
            }

        }
        else if(itemType == Constants.itemTypeMemberAppointment ){
            // Member mode casts every entry to Appointment, so the list must contain nothing else
            // in this mode.
            val appointment = calendarList[position] as Appointment
            val holder = holder as ViewHolderMemberAppointment


            // selectedDresses must not be null here because of the !! operator. An empty list
            // hides the "selected dresses" hint but still attaches an empty nested adapter.
            if (appointment.selectedDresses!!.isNotEmpty() ) holder.selectedDressesHint.visibility = View.VISIBLE
            else  holder.selectedDressesHint.visibility = View.GONE

            holder.appointmentOccasion.text = appointment.occasion
            holder.appointmentType.text = appointment.appointmentType
            holder.appointmentNbVisitors.text = appointment.nbVisitors.toString()
            holder.appointmentDateTime.text = Utls.getDateFromDateTime(appointment.dateTimeFrom) + " - " + Utls.getTimeFromDateTime(appointment.dateTimeFrom)
            // Uses the whole item view as the click target, unlike appointment mode, which uses
            // the inner LinearLayout.
            holder.itemView.setOnClickListener { calendarClickListener(appointment.memberID, appointment.calendarID) }
            val dressesRecyclerView = holder.dressesRecyclerView
            // Each bind installs a new horizontal LinearLayoutManager, a view cache of 20 and a
            // prefetch count of 10, matching the settings made when the holder was created.
            dressesRecyclerView.setHasFixedSize(true)
            dressesRecyclerView.setItemViewCacheSize(20)

            dressesRecyclerView.layoutManager = LinearLayoutManager(dressesRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            (dressesRecyclerView.layoutManager as LinearLayoutManager).isItemPrefetchEnabled = true
            (dressesRecyclerView.layoutManager as LinearLayoutManager).initialPrefetchItemCount = 10

            // A new DressRVNoCurrAdapter is built from this appointment's dresses on every bind,
            // so a recycled row shows only the current appointment's dresses. Dress clicks pass
            // their string straight through to dressClicked.
            holder.dressesRecyclerView.adapter = DressRVNoCurrAdapter(
                    Constants.itemTypeDressImageView, appointment.selectedDresses!!
            ) { dressAndOutlet ->
                dressClicked(dressAndOutlet)
            }

            // Sends the selected dress count to Utls.print under the "sizee" label.
            Utls.print("sizee" , appointment.selectedDresses!!.size.toString() )
        }



    }

    /**
     * Inflates a layout chosen first by the adapter's itemType and then by the viewType from
     * getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Preferences must be initialised with a context before memberType is read. A null
        // memberType keeps the previous value.
        AppPreferences.init(parent.context)
        AppPreferences.memberType?.let { memberType = it }

        // In appointment mode, any viewType other than appointment or blocking gets the date
        // header layout. This is the only other code getItemViewType produces.
        if(itemType == Constants.itemTypeAppointment){
            val holder : RecyclerView.ViewHolder
            if(viewType == item_type_appointment){
                val item = LayoutInflater.from(parent.context).inflate(R.layout.item_appointment, parent, false)
                holder = ViewHolderAppointment(item)
            }
            else if(viewType == item_type_blocking){
                val item = LayoutInflater.from(parent.context).inflate(R.layout.item_blocking, parent, false)
                holder = ViewHolderBlocking(item)
            }
            else {
                val item = LayoutInflater.from(parent.context).inflate(R.layout.item_date_section, parent, false)
                holder = ViewHolderDateSection(item)
            }
            return holder
        }
        else{ // itemType = itemTypeMemberAppointment
            // Every itemType other than itemTypeAppointment gets the member appointment layout,
            // whatever the viewType.
            val item = LayoutInflater.from(parent.context).inflate(R.layout.item_member_appointments, parent, false)
            val holder = ViewHolderMemberAppointment(item)

            // The nested dress list scrolls horizontally. A fixed size, a cache of 20 views and a
            // prefetch of 10 items cut layout work while the outer list scrolls.
            val dressesRecyclerView = holder.dressesRecyclerView
            dressesRecyclerView.setHasFixedSize(true)
            dressesRecyclerView.setItemViewCacheSize(20)

            dressesRecyclerView.layoutManager = LinearLayoutManager(dressesRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            (dressesRecyclerView.layoutManager as LinearLayoutManager).isItemPrefetchEnabled = true
            (dressesRecyclerView.layoutManager as LinearLayoutManager).initialPrefetchItemCount = 10
            return holder
        }

    }

    /**
     * Uses the appointment type, ignoring case, to separate blocking periods from normal
     * appointments, so "Blocking" and "BLOCKING" both map to item_type_blocking. DateSection
     * entries map to the header type, and any other class falls back to the appointment type.
     */
    override fun getItemViewType(position: Int): Int {
        return if(calendarList[position] is Appointment){
            val appointment = calendarList[position] as Appointment

            if(appointment.appointmentType.lowercase() == "blocking"){
                item_type_blocking
            } else{
                item_type_appointment
            }
        } else if (calendarList[position] is DateSection){
            item_type_date_section
        }
        else{
            item_type_appointment
        }
    }

    /**
     * One row per list entry. Date headers are entries in the list themselves, not rows added by
     * the adapter.
     */
    override fun getItemCount(): Int {
        return calendarList.size
    }

    /**
     * Holds the views of one appointment card. The return and laundry views stay hidden unless
     * onBindViewHolder shows them for an admin.
     */
    inner class ViewHolderAppointment(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val calendarLinearLayout: LinearLayout = itemView.findViewById(R.id.item_appointment_layout)
        val calendarName: TextView = itemView.findViewById(R.id.item_appointment_name)
        val calendarMobile: TextView = itemView.findViewById(R.id.item_appointment_mobile)
        val calendarMobileHint: TextView = itemView.findViewById(R.id.item_appointment_mobile_hint)
        val calendarDate: TextView = itemView.findViewById(R.id.item_appointment_date)
        val calendarTime: TextView = itemView.findViewById(R.id.item_appointment_time)
        /**
         * This label changes between "Visitors: " and the dress label ("Item: " or "Items: ")
         * depending on the counts.
         */
        val visitorsHint = itemView.findViewById<TextView>(R.id.temp_appointment_visitors)
        val calendarVisitors: TextView = itemView.findViewById(R.id.item_appointment_visitors)
        /**
         * onBindViewHolder hides this view on every bind.
         */
        val calendarRing: ImageView = itemView.findViewById(R.id.item_appointment_ring)

        val returnDateLayout:LinearLayout = itemView.findViewById(R.id.item_return_date_layout)
        val returnDate:TextView = itemView.findViewById(R.id.item_returned_date)
        val returnButton:MaterialButton = itemView.findViewById(R.id.item_returned_button)

        val calendarTypeTV = itemView.findViewById<TextView>(R.id.item_appointment_type)
        val calendarPicture = itemView.findViewById<ImageView>(R.id.item_appointment_picture)


        /**
         * The send date row, its date text and the send button belong to laundry state 2 (not yet
         * sent) and state 1 (sent).
         */
        val sendToLaundryDateLayout = itemView.findViewById<LinearLayout>(R.id.item_send_laundry_date_layout)
        val sendLaundryDate = itemView.findViewById<TextView>(R.id.item_send_laundry_date_tv)
        val sendToLaundryBtn = itemView.findViewById<MaterialButton>(R.id.item_send_to_laundry_button)

        /**
         * The return-from-laundry date row and its button. The button is visible only in state 1,
         * and the date row only in state 0.
         */
        val returnLaundryDateLayout = itemView.findViewById<LinearLayout>(R.id.item_send_laundry_return_layout)
        val returnLaundryDate = itemView.findViewById<TextView>(R.id.item_return_laundry_date_tv)
        val returnLaundryBtn = itemView.findViewById<MaterialButton>(R.id.item_return_laundry_button)
    }

    /**
     * Holds the views of one row in member mode. The nested dress RecyclerView is configured at
     * creation and given a new adapter on every bind.
     */
    inner class ViewHolderMemberAppointment(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val appointmentOccasion: TextView = itemView.findViewById(R.id.item_member_appointment_occasion_tv)
        val selectedDressesHint: TextView = itemView.findViewById(R.id.item_appointment_selected_dresses_hint)
        val appointmentType: TextView = itemView.findViewById(R.id.item_member_appointment_type_tv)
        val appointmentNbVisitors: TextView = itemView.findViewById(R.id.item_member_appointment_visitors_tv)
        val appointmentDateTime: TextView = itemView.findViewById(R.id.item_member_appointment_datetime_tv)
        val dressesRecyclerView: RecyclerView = itemView.findViewById(R.id.item_member_appointment_dresses_recyclerview)
    }

    /**
     * Holds the single text view that shows a DateSection's date.
     */
    inner class ViewHolderDateSection(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateTitle: TextView = itemView.findViewById(R.id.date_section_textview)
    }

    /**
     * Holds the four text views of a blocking period: the start and end dates and times taken from
     * dateTimeFrom and dateTimeTo.
     */
    inner class ViewHolderBlocking(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateFrom: TextView = itemView.findViewById(R.id.blocking_from_date)
        val dateTo: TextView = itemView.findViewById(R.id.blocking_to_date)
        val timeFrom: TextView = itemView.findViewById(R.id.blocking_from_time)
        val timeTo: TextView = itemView.findViewById(R.id.blocking_to_time)

    }

}
