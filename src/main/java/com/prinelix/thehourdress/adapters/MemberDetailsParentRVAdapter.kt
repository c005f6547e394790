/*
 * Builds a vertical list of member-detail sections, each row holding a title, a show-more link and
 * its own nested list. Row position p maps to view type p + 1, and that type picks both which
 * element of memberDetailsList to read and which inner adapter to attach, so the list's first
 * element is never shown. All content is set when a holder is created and binding does nothing,
 * which works because every position has a view type of its own. Dress taps in the inner lists go
 * to dressClicked, and show-more taps report a section item type through sectionClicked.
 */
package com.prinelix.thehourdress.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.data.AppointmentSection
import com.prinelix.thehourdress.data.DressSection
import com.prinelix.thehourdress.data.MemberDetails
import com.prinelix.thehourdress.utls.Constants

/**
 * memberDetailsList is indexed by view type, so the element at each section ID constant must be
 * the matching AppointmentSection or DressSection, or the casts below throw ClassCastException.
 */
class MemberDetailsParentRVAdapter(
    private val memberDetailsList: List<MemberDetails>,
    private val sectionClicked: (Int) -> Unit,
    private val dressClicked: (String) -> Unit
) :
    RecyclerView.Adapter<MemberDetailsParentRVAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sectionTV = itemView.findViewById<TextView>(R.id.section_titile_textview)
        val showMoreTV = itemView.findViewById<TextView>(R.id.section_view_more_textview)
        val innerRecyclerView =
            itemView.findViewById<RecyclerView>(R.id.member_details_recyclerview)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val viewHolder =
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.member_details_inner_recyclerview, parent, false)
            )
        // Each holder gets its own inner list, with a fixed-size layout, up to 20 off-screen item
        // views kept before recycling, and a vertical layout manager.
        viewHolder.innerRecyclerView.apply {
            setHasFixedSize(true)
            setItemViewCacheSize(20)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false).apply {
                this.isItemPrefetchEnabled = true
                // When this inner list is nested in the scrolling outer list, up to 10 of its
                // items are laid out ahead of time as the row comes into view.
                this.initialPrefetchItemCount = 10
            }
        }

        // A section whose list is empty hides its title and show-more link and gets no inner
        // adapter, so the row stays blank.
        if (viewType == Constants.sectionMemberAppointmentID) {
            if ((memberDetailsList[Constants.sectionMemberAppointmentID] as AppointmentSection).appointmentList.isNotEmpty()) {
                viewHolder.sectionTV.visibility = View.VISIBLE
                viewHolder.showMoreTV.visibility = View.VISIBLE
                viewHolder.sectionTV.text = Constants.sectionMemberAppointment
                viewHolder.showMoreTV.setOnClickListener {
                    sectionClicked(Constants.itemTypeMemberAppointment)
                }
                // The appointment adapter receives the section's appointment list and forwards
                // dress taps to dressClicked. Three of its callbacks all route (calendarID,
                // agreementID) to returnedClicked, and the last one goes to
                // checkIfDressesShouldBeSentToLaundry.
                viewHolder.innerRecyclerView.adapter =
                    CalendarRVAdapter(
                        0,
                        Constants.itemTypeMemberAppointment,
                        (memberDetailsList[Constants.sectionMemberAppointmentID] as AppointmentSection).appointmentList,
                        { dressID -> dressClicked(dressID) },
                        { memberID, calendarID ->
                            calendarClicked(memberID, calendarID)
                        },
                        { calendarID, agreementID ->
                            returnedClicked(calendarID, agreementID)
                        },
                        { calendarID, agreementID ->
                            returnedClicked(calendarID, agreementID)
                        },
                        { calendarID, agreementID ->
                            returnedClicked(calendarID, agreementID)
                        },
                        {
                            checkIfDressesShouldBeSentToLaundry()
                        })
            } else {
                viewHolder.sectionTV.visibility = View.GONE
                viewHolder.showMoreTV.visibility = View.GONE
            }
        } else if (viewType == Constants.sectionRentalHistoryID) {
            // Rental history and member dresses both use DressRVNoCurrAdapter and differ only in
            // the item type, the section title and which list element they read.
            if ((memberDetailsList[Constants.sectionRentalHistoryID] as DressSection).dressList.isNotEmpty()) {
                viewHolder.sectionTV.visibility = View.VISIBLE
                viewHolder.showMoreTV.visibility = View.VISIBLE
                viewHolder.sectionTV.text = Constants.sectionRentalHistory
                viewHolder.showMoreTV.setOnClickListener {
                    sectionClicked(Constants.itemTypeRentalHistory)
                }
                viewHolder.innerRecyclerView.adapter =
                    DressRVNoCurrAdapter(
                        Constants.itemTypeRentalHistory,
                        (memberDetailsList[Constants.sectionRentalHistoryID] as DressSection).dressList,
                        { dressID -> dressClicked(dressID) }
                    )
            } else {
                viewHolder.sectionTV.visibility = View.GONE
                viewHolder.showMoreTV.visibility = View.GONE
            }
        } else if (viewType == Constants.sectionMemberDressesID) {
            if ((memberDetailsList[Constants.sectionMemberDressesID] as DressSection).dressList.isNotEmpty()) {
                viewHolder.sectionTV.visibility = View.VISIBLE
                viewHolder.showMoreTV.visibility = View.VISIBLE
                viewHolder.sectionTV.text = Constants.sectionMemberDresses
                viewHolder.showMoreTV.setOnClickListener {
                    sectionClicked(Constants.itemTypeMemberDresses)
                }
                viewHolder.innerRecyclerView.adapter =
                    DressRVNoCurrAdapter(
                        Constants.itemTypeMemberDresses,
                        (memberDetailsList[Constants.sectionMemberDressesID] as DressSection).dressList,
                        { dressID -> dressClicked(dressID) }
                    )
            } else {
                viewHolder.sectionTV.visibility = View.GONE
                viewHolder.showMoreTV.visibility = View.GONE
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    /**
     * Shifts by one so the type doubles as the list index: position 0 gives type 1 and reads
     * memberDetailsList[1].
     */
    override fun getItemViewType(position: Int): Int {
        return position + 1
    }

    override fun getItemCount(): Int {
        // One fewer than the list size because index 0 is skipped; a list of 4 sections yields 3
        // rows, with types 1 to 3.
        return memberDetailsList.size - 1
    }

    private fun returnedClicked(calendarID: String, agreementID: String) {

    }

    private fun calendarClicked(memberID: String, calendarID: String) {

    }

    private fun checkIfDressesShouldBeSentToLaundry() {

    }


}
