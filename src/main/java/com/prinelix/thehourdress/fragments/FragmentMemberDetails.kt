/*
 * Fetches one member's record from the server's GetMemberDetails endpoint and shows it as a header
 * of text views above a vertical list of sections. onCreateView inflates and wires the views once,
 * reads the member and calendar ids from the navigation arguments, then calls getMemberDetails.
 * getMemberDetails starts a Fuel GET and returns before the answer arrives. The response callback
 * parses the JSON into a member, appointments with their matching selected dresses, rental history
 * and the member's own dresses. It appends these to memberDetailsList in a fixed order and
 * refreshes the adapter on the UI thread, and taps in the list navigate to a per-section list or
 * to a dress.
 */
package com.prinelix.thehourdress.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.prinelix.thehourdress.MainActivity
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.adapters.MemberDetailsParentRVAdapter
import com.prinelix.thehourdress.data.Appointment
import com.prinelix.thehourdress.data.AppointmentSection
import com.prinelix.thehourdress.data.Dress
import com.prinelix.thehourdress.data.DressSection
import com.prinelix.thehourdress.data.Member
import com.prinelix.thehourdress.data.MemberDetails
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * Runs inside a Navigation graph: its ids come from FragmentMemberDetailsArgs and its onward moves
 * use generated Directions classes. Every `activity as MainActivity` cast here throws
 * ClassCastException if the host is any other activity.
 */
class FragmentMemberDetails : Fragment() {
    /**
     * Cached root view. Once it is set, onCreateView returns it unchanged, so view lookup, adapter
     * setup and the network request run only once per fragment instance, even if onCreateView is
     * called again on the same instance.
     */
    private var fragmentMemberDetailsView: View? = null

    private var searchLayout: RelativeLayout? = null
    /**
     * Used when the fragment has no arguments: member "0" and an empty calendar id, which then
     * reach the query string as MemberID=0&CalendarID=.
     */
    private var memberID: String = "0"
    private var calendarID: String = ""

    /**
     * Rows for the recycler adapter, filled by the response callback in a fixed order: index 0 is
     * the Member, then the appointments section, the rental history section and the member's own
     * dresses section. The header code reads index 0 as a Member, so anything inserted ahead of it
     * breaks that cast. The list is only appended to, once per instance, because the request runs
     * only on first inflation.
     */
    var memberDetailsList: MutableList<MemberDetails> = mutableListOf()

    //views
    lateinit var recyclerView: RecyclerView
    /**
     * All of these lateinit views are assigned in findViewsById, and reading any of them earlier
     * throws UninitializedPropertyAccessException. That is why getMemberDetails, which touches
     * progressBar first, is called only after findViewsById.
     */
    lateinit var MemberNameTV: TextView
    lateinit var MemberMobileTV: TextView
    lateinit var MemberEmailTV: TextView
    lateinit var CreationDateTV: TextView
    lateinit var CreationDateTitleTV: TextView
    lateinit var MemberAddressTV: TextView
    lateinit var progressBar: ProgressBar
    lateinit var memberDetailsRelativeLayout: RelativeLayout

    /**
     * The steps inside the first-time branch depend on their order: views are looked up before
     * anything reads them, the member block is hidden until data arrives, and the request is
     * started before the adapter is attached. The response handler calls recyclerView.adapter!!,
     * so it relies on the adapter having been set by the time the answer is handled.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
//        the view is inflated only once and reused afterwards
        if (fragmentMemberDetailsView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            fragmentMemberDetailsView =
                inflater.inflate(R.layout.fragment_member_details, container, false)
            findViewsById(fragmentMemberDetailsView!!)

            // INVISIBLE keeps the layout's space while drawing nothing. Only a successful parse
            // reveals it, so on any error the block stays hidden and only a toast and the cleared
            // spinner remain.
            memberDetailsRelativeLayout.visibility = View.INVISIBLE

            (activity as MainActivity).searchLayout.visibility = View.GONE
            (activity as MainActivity).searchDressesLayout.visibility = View.GONE

            // When arguments is null the default ids stay in place; otherwise the Safe Args class
            // reads the typed member and calendar ids out of the bundle.
            arguments?.let {
                val args = FragmentMemberDetailsArgs.fromBundle(it)
                memberID = args.memberId
                calendarID = args.calendarId
            }
            // Shows the spinner at once and returns. The data only appears when the HTTP callback
            // runs later.
            getMemberDetails(memberID, calendarID)
            recyclerView.setHasFixedSize(true /* Adapter content changes don't change the recyclerview size. */)
            // Keeps up to 20 scrolled-off rows bound to their data, so scrolling back to them
            // needs no rebinding.
            recyclerView.setItemViewCacheSize(20)

            recyclerView.layoutManager = LinearLayoutManager(
                recyclerView.context,
                LinearLayoutManager.VERTICAL, false
            )

            (recyclerView.layoutManager as LinearLayoutManager).isItemPrefetchEnabled = true
            (recyclerView.layoutManager as LinearLayoutManager).initialPrefetchItemCount = 10

            // The adapter is built from memberDetailsList plus two callbacks. The first receives
            // an Int section index and goes to sectionClicked; the second receives a String dress
            // id and goes to dressClicked.
            recyclerView.adapter = MemberDetailsParentRVAdapter(memberDetailsList,
                { index -> sectionClicked(index) },
                { index -> dressClicked(index) })

        }
        // On every later call this returns the cached view and skips all the setup above.
        return fragmentMemberDetailsView
    }

    /**
     * Binds each lateinit view field to its view in the inflated layout. It must run before any of
     * those fields is read.
     */
    private fun findViewsById(myView: View) {
        recyclerView = myView.findViewById(R.id.member_details_parent_recyclerview)
        MemberNameTV = myView.findViewById(R.id.member_details_membername)
        CreationDateTV = myView.findViewById(R.id.member_details_creation_date)
        CreationDateTitleTV = myView.findViewById(R.id.textView6)
        MemberMobileTV = myView.findViewById(R.id.member_details_mobile_tv)
        MemberEmailTV = myView.findViewById(R.id.member_details_email_tv)
        MemberAddressTV = myView.findViewById(R.id.member_details_address_tv)
        progressBar = myView.findViewById(R.id.fragment_members_details_progressbar)
        memberDetailsRelativeLayout = myView.findViewById(R.id.member_details_relative_layout)
    }

    /**
     * Builds a navigation action carrying the tapped dress id and navigates from this fragment's
     * view. requireView throws IllegalStateException if the view has already been destroyed.
     */
    private fun dressClicked(dressID: String) {
        val action = FragmentDressDirections.actionDressDetailsDressId(dressID)
        requireView().findNavController().navigate(action)

    }

    /**
     * Opens the show-more screen for one section, passing the section number as a string together
     * with the member id from the arguments. For example, section 2 for member "12" navigates with
     * ("2", "12").
     */
    private fun sectionClicked(sectionID: Int) {
        val action = FragmentShowMoreDirections.actionMemberDetailsToShowMore(
            sectionID.toString(),
            memberID
        )
        requireView().findNavController().navigate(action)

    }

    /**
     * Hides the two search bars again 300 ms later, on top of the hiding done in onCreateView. The
     * null-activity check skips the work if the fragment was detached in the meantime. Handler()
     * with no Looper binds to the calling thread's looper, here the main thread, so the runnable
     * runs there.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Handler().postDelayed({
            if (activity == null) return@postDelayed
            (activity as MainActivity).searchDressesLayout.visibility =
                View.GONE
            (activity as MainActivity).searchLayout.visibility = View.GONE
        }, 300)
    }

    /**
     * Builds a relative path such as GetMemberDetails?MemberID=12&CalendarID=&CountryID=3 for
     * member "12", an empty calendar id and a stored country "3". The path is resolved against
     * Constants.baseUrl. Parsed items first go into the local lists and member, and they are moved
     * into memberDetailsList only after every array has parsed without throwing.
     */
    fun getMemberDetails(memberID: String, calendarID: String) {

        progressBar.visibility = View.VISIBLE
        val memberAppointmentList: MutableList<Appointment> = mutableListOf()
        val memberDressesList: MutableList<Dress> = mutableListOf()
        val rentalHistoryList: MutableList<Dress> = mutableListOf()
        var member: Member? = null
        val context = requireContext()
        // AppPreferences is initialised with this context before countryID is read for the query
        // string.
        AppPreferences.init(context)
        val URL =
            "GetMemberDetails?MemberID=$memberID&CalendarID=$calendarID&CountryID=${AppPreferences.countryID}"
        // This sets the base path on the single shared FuelManager, so it applies to every Fuel
        // request in the process that uses a relative path.
        FuelManager.instance.basePath = Constants.baseUrl

        Utls.print("memberDetails", Constants.baseUrl + URL)
        // runBlocking does not wait for the network here. The async block only queues the request,
        // because responseString with a handler returns immediately, so getMemberDetails returns
        // while the spinner is still showing.
        runBlocking {
            async {
                URL
                    .httpGet().responseString { request, response, result ->
                        // The user went back before the answer came: there is nothing left to
                        // show it in.
                        if (activity == null) return@responseString
                        // Success means a body was received; Failure covers transport errors and,
                        // under Fuel's default validation, non-2xx status codes.
                        when (result) {
                            is Result.Success -> {
                                val data = result.get()
                                Utls.print("data", data)
                                // The server reports an error with a body of "-1". The spinner is
                                // hidden and a toast shown in that case, and the list stays empty.
                                if (data.trim() == "-1") {
                                    // UI changes are posted with runOnUiThread. requireActivity
                                    // throws IllegalStateException if the fragment is detached
                                    // after the earlier null check.
                                    requireActivity().runOnUiThread {
                                        progressBar.visibility = View.GONE
                                        Toast.makeText(
                                            requireActivity().applicationContext,
                                            "Something went wrong please try later! -1",
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                } else {
                                    // getJSONArray throws if "MemberDetails",
                                    // "MemberAppointments", "SelectedDresses" or "RentalHistory"
                                    // is missing or is not an array. That exception, like any
                                    // other raised while parsing, jumps to the outer catch, so
                                    // nothing is added to memberDetailsList and the member block
                                    // stays hidden.
                                    try {
//                                        getting member details and appointments
                                        val jsonArray = JSONObject(data).getJSONArray("MemberDetails")
                                        if (jsonArray.length() > 0)
                                            for (i in 0 until jsonArray.length()) {
                                                val jsonObject = jsonArray.getJSONObject(i)
                                                // This local memberID shadows both the parameter and
                                                // the field. The field keeps the id from the
                                                // arguments, which sectionClicked uses.
                                                val memberID = jsonObject.optString("ID")
                                                val memberFullName = jsonObject.optString("FullName")
                                                val memberMobile = jsonObject.optString("Mobile")
                                                val memberEmail = jsonObject.optString("Email")
                                                val memberAddress = jsonObject.optString("Address")
                                                val memberCreationDate =
                                                    jsonObject.optString("CreationDate")
                                                val memberCountryID =
                                                    jsonObject.optString("CountryID")
                                                // Each element overwrites member, so only the last
                                                // entry of "MemberDetails" is kept. With an empty
                                                // array member stays null, and a default Member() is
                                                // added later in its place.
                                                member = Member(
                                                    memberID,
                                                    memberFullName,
                                                    memberMobile,
                                                    memberEmail,
                                                    memberAddress,
                                                    memberCreationDate,
                                                    "",
                                                    "",
                                                    memberCountryID
                                                )
                                            }
                                        // SelectedDresses is one flat array for all appointments.
                                        // Each appointment below picks its own dresses out of it
                                        // by calendar id.
                                        val appointmentsJsonArray =
                                            JSONObject(data).getJSONArray("MemberAppointments")
                                        val dressesJsonArray =
                                            JSONObject(data).getJSONArray("SelectedDresses")
                                        for (i2 in 0 until appointmentsJsonArray.length()) {
                                            val appointmentJsonObject = appointmentsJsonArray.getJSONObject(i2)
                                            // The appointment's "ID" is its calendar id, which is
                                            // compared with each selected dress's "CalendarID". It
                                            // also shadows the calendarID parameter.
                                            val calendarID = appointmentJsonObject.optString("ID")
                                            val appointmentMemberID =
                                                appointmentJsonObject.optString("MemberID")
                                            val appointmentFullName =
                                                appointmentJsonObject.optString("FullName")
                                            val appointmentMobile = appointmentJsonObject.optString("Mobile")
                                            val appointmentEmail = appointmentJsonObject.optString("Email")
                                            val appointmentAddress =
                                                appointmentJsonObject.optString("Address")
                                            val appointmentDateTimeFrom =
                                                appointmentJsonObject.optString("DateTimeFrom")
                                            val appointmentDateTimeTo =
                                                appointmentJsonObject.optString("DateTimeTo")
                                            // optInt returns 0 and optString returns "" when a key
                                            // is missing, so absent fields become zeros and empty
                                            // strings rather than errors.
                                            val appointmentNumberOfVisitors =
                                                appointmentJsonObject.optInt("NumberOfVisitors")
                                            val appointmentAppointmentType =
                                                appointmentJsonObject.optString("AppointmentType")
                                            val appointmentOccasion =
                                                appointmentJsonObject.optString("Occasion")
                                            val appointmentCreationDate =
                                                appointmentJsonObject.optString("CreationDate")
                                            val appointmentReturned =
                                                appointmentJsonObject.optInt("Returned")
                                            val appointmentReturnedDate =
                                                appointmentJsonObject.optString("ReturnedDate")
                                            val appointmentAgreementID =
                                                appointmentJsonObject.optInt("AgreementID")
                                            val appointmentThumbnail =
                                                appointmentJsonObject.optString("Thumbnail")
                                            val appointmentDressesCount =
                                                appointmentJsonObject.optInt("dressesCount")
                                            val appointmentSendToLaundry =
                                                appointmentJsonObject.optInt("SendToLaundry")
                                            val appointmentLaundrySendDate =
                                                appointmentJsonObject.optString("LaundrySendDate")
                                            val appointmentLaundryReturnDate =
                                                appointmentJsonObject.optString("LaundryReturnDate")
                                            val isFinalPayment =
                                                appointmentJsonObject.optInt("isFinalPayment")

                                            val memberAppointment = Appointment(
                                                calendarID,
                                                appointmentMemberID,
                                                appointmentFullName,
                                                appointmentMobile,
                                                appointmentEmail,
                                                appointmentAddress,
                                                appointmentDateTimeFrom,
                                                appointmentDateTimeTo,
                                                appointmentNumberOfVisitors,
                                                appointmentAppointmentType,
                                                appointmentOccasion,
                                                appointmentCreationDate,
                                                null,
                                                appointmentReturned,
                                                appointmentReturnedDate,
                                                appointmentAgreementID,
                                                appointmentThumbnail,
                                                appointmentDressesCount,
                                                appointmentSendToLaundry,
                                                appointmentLaundrySendDate,
                                                appointmentLaundryReturnDate,
                                                isFinalPayment
                                            )
                                            // For each appointment the whole SelectedDresses array
                                            // is scanned, and dresses whose CalendarID string
                                            // equals the appointment's ID are kept. For example,
                                            // appointment "5" with dresses tagged "5", "7" and "5"
                                            // gets two dresses. The work grows with appointments
                                            // times dresses, and an appointment with no match gets
                                            // an empty list.
                                            val selectedDresses = mutableListOf<Dress>()
                                            for (dressIndex in 0 until dressesJsonArray.length()) {
                                                val singleDressJsonObject =
                                                    dressesJsonArray.getJSONObject(dressIndex)
                                                val singleDressDressID =
                                                    singleDressJsonObject.optString("DressID")
                                                val singleDressCalendarID =
                                                    singleDressJsonObject.optString("CalendarID")
                                                val singleDressDressImage =
                                                    singleDressJsonObject.optString("DressImage")
                                                val ownerShare =
                                                    appointmentJsonObject.optString("OwnerShare")
                                                val singleDress = Dress(
                                                    singleDressDressID,
                                                    singleDressCalendarID,
                                                    "",
                                                    singleDressDressImage,
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    false,
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    ownerShare,
                                                    true,
                                                    ""
                                                )
                                                if (memberAppointment.calendarID == singleDress.calendarID) {
                                                    selectedDresses.add(singleDress)

                                                }

                                            }
                                            // Replaces the appointment's selected dresses with the
                                            // filtered list, which may be empty.
                                            memberAppointment.selectedDresses = selectedDresses


                                            // Logs the match count only. The !! holds because the
                                            // list was assigned on the line before.
                                            val size: Int = memberAppointment.selectedDresses!!.size
                                            Utls.print("size", size.toString())



                                            memberAppointmentList.add(memberAppointment)
                                        }
//                                        this will start to parse member dresses
                                        try {
                                            // optJSONArray returns null when "MemberDresses" is
                                            // missing or is not an array, and calling length on
                                            // that throws. The empty catch swallows this and any
                                            // other error in this block, so parsing continues with
                                            // rental history. Dresses added before a failure stay
                                            // in memberDressesList.
                                            val memberDressesJsonArray = JSONObject(data).optJSONArray(
                                                "MemberDresses"
                                            )
                                            for (i2 in 0 until memberDressesJsonArray.length()) {
                                                val dressJsonObject = memberDressesJsonArray.getJSONObject(i2)
                                                val dressID = dressJsonObject.optString("ID")
                                                val dressName = dressJsonObject.optString("DressName")
                                                val dressImage = dressJsonObject.optString("DressImage")
                                                val dressDesigner = dressJsonObject.optString("Designer")
                                                val dressSize = dressJsonObject.optString("Size")
                                                val dressRetailPrice =
                                                    dressJsonObject.optString("RetailPrice")
                                                val dressRentalPrice =
                                                    dressJsonObject.optString("RentalPrice")
                                                val isApproved =
                                                    Utls.intToBoolean(dressJsonObject.optInt("isApproved"))
                                                val dressRentalDate =
                                                    dressJsonObject.optString("RentalDate")
                                                val returnDate = dressJsonObject.optString("ReturnDate")
                                                val dressCreationDate =
                                                    dressJsonObject.optString("CreationDate")
                                                val dressCategory = dressJsonObject.optString("Category")
                                                val ownerShare = dressJsonObject.optString("OwnerShare")
                                                val isActive =
                                                    Utls.intToBoolean(dressJsonObject.optInt("Active"))
                                                val rate = dressJsonObject.optString("Rate")
                                                val dress = Dress(
                                                    dressID,
                                                    "",
                                                    dressName,
                                                    dressImage,
                                                    dressDesigner,
                                                    dressSize,
                                                    dressRetailPrice,
                                                    dressRentalPrice,
                                                    "",
                                                    isApproved,
                                                    "",
                                                    dressRentalDate,
                                                    returnDate,
                                                    dressCreationDate,
                                                    dressCategory,
                                                    "",
                                                    ownerShare,
                                                    isActive,
                                                    rate
                                                )
                                                memberDressesList.add(dress)
                                            }
                                        } catch (ex: java.lang.Exception) {
                                        }
//                                        getting rental history
                                        val rentalHistoryListJsonArray =
                                            JSONObject(data).getJSONArray("RentalHistory")
                                        // Each rental history entry becomes a Dress with both
                                        // boolean arguments set to true and the currency "Symbol"
                                        // passed as an extra trailing argument.
                                        for (i3 in 0 until rentalHistoryListJsonArray.length()) {
                                            val rentalHistoryListSingleJsonObject =
                                                rentalHistoryListJsonArray.getJSONObject(i3)
                                            //                    Getting dress properties from rental history of certain member
                                            val rentalHistoryDressID =
                                                rentalHistoryListSingleJsonObject.optString("DressID")
                                            val rentalHistorydressName =
                                                rentalHistoryListSingleJsonObject.optString("DressName")
                                            val rentalHistorydressImage =
                                                rentalHistoryListSingleJsonObject.optString("DressImage")
                                            val rentalHistoryDesigner =
                                                rentalHistoryListSingleJsonObject.optString("Designer")
                                            val rentalHistorySize =
                                                rentalHistoryListSingleJsonObject.optString("Size")
                                            val rentalHistoryretailPrice =
                                                rentalHistoryListSingleJsonObject.optString("RetailPrice")
                                            val rentalHistoryrentalPrice =
                                                rentalHistoryListSingleJsonObject.optString("RentalPrice")

                                            val rentalHistoryrentalDate =
                                                rentalHistoryListSingleJsonObject.optString("RentalDate")
                                            val rentalHistoryreturnDate =
                                                rentalHistoryListSingleJsonObject.optString("ReturnDate")
                                            val ownerShare =
                                                rentalHistoryListSingleJsonObject.optString("OwnerShare")
                                            val rate = rentalHistoryListSingleJsonObject.optString("Rate")
                                            val currencySymbol = rentalHistoryListSingleJsonObject.optString("Symbol")

                                            val rentalDress = Dress(
                                                rentalHistoryDressID,
                                                "",
                                                rentalHistorydressName,
                                                rentalHistorydressImage,
                                                rentalHistoryDesigner,
                                                rentalHistorySize,
                                                rentalHistoryretailPrice,
                                                rentalHistoryrentalPrice,
                                                "",
                                                true,
                                                "",
                                                rentalHistoryrentalDate,
                                                rentalHistoryreturnDate,
                                                "",
                                                "",
                                                "",
                                                ownerShare,
                                                true,
                                                rate,
                                                currencySymbol
                                            )

                                            //this rentalHistoryList will show the rental history for the current  member
                                            rentalHistoryList.add(rentalDress)
                                        }

                                        // These four adds fix the row order the adapter and header
                                        // code rely on. A null member is replaced by Member() so
                                        // that index 0 is always a Member, and every section is
                                        // added even when its list is empty.
                                        if (member != null) memberDetailsList.add(member!!) else
                                            memberDetailsList.add(Member())
                                        memberDetailsList.add(
                                            AppointmentSection(
                                                memberAppointmentList,
                                                Constants.sectionMemberAppointment
                                            )
                                        )
                                        memberDetailsList.add(
                                            DressSection(
                                                rentalHistoryList,
                                                Constants.sectionRentalHistory
                                            )
                                        )
                                        memberDetailsList.add(
                                            DressSection(
                                                memberDressesList,
                                                Constants.sectionMemberDresses
                                            )
                                        )

                                        // The layout, adapter and header changes run on the UI
                                        // thread because they touch views.
                                        requireActivity().runOnUiThread {
                                            // The first successful load reveals the block that was
                                            // hidden in onCreateView.
                                            if (memberDetailsRelativeLayout.visibility == View.INVISIBLE) {
                                                memberDetailsRelativeLayout.visibility = View.VISIBLE
                                            }
                                            recyclerView.adapter!!.notifyDataSetChanged()
                                            progressBar.visibility = View.GONE
                                            recyclerView.adapter!!.notifyDataSetChanged()
                                            if (memberDetailsList.size > 0) {
                                                // Index 0 was added above as a Member, so this cast
                                                // holds.
                                                val member = memberDetailsList[0] as Member
                                                MemberNameTV.text = member.name
                                                MemberMobileTV.text = member.mobile
                                                MemberEmailTV.text = member.email
                                                MemberAddressTV.text = member.address
                                                // A blank creation date hides both its title and its
                                                // value rather than showing an empty date; otherwise
                                                // Utls.getDateFromDateTime formats it.
                                                if (member.creationDate!!.trim() != "") {
                                                    CreationDateTV.text =
                                                        Utls.getDateFromDateTime(member.creationDate)
                                                } else {
                                                    CreationDateTitleTV.visibility = View.INVISIBLE
                                                    CreationDateTV.visibility = View.INVISIBLE
                                                }
                                            }
                                        }
                                    } catch (ex: java.lang.Exception) {
                                        // Any parse error logs the exception, shows a toast ending
                                        // in "ex" and clears the spinner. Whatever the local lists
                                        // had gathered is dropped, so the member block stays
                                        // hidden.
                                        requireActivity().runOnUiThread {
                                            Utls.print("ex", ex.toString())
                                            Toast.makeText(
                                                requireActivity().applicationContext,
                                                "Something went wrong please try later! ex",
                                                Toast.LENGTH_LONG
                                            ).show()
                                            progressBar.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                            is Result.Failure -> {
                                // Request failure logs "nodata", then shows a toast and clears the
                                // spinner. The member block stays hidden.
                                Utls.print("data", "nodata")
                                requireActivity().runOnUiThread {
                                    Toast.makeText(
                                        requireActivity().applicationContext,
                                        "Something went wrong please try later!",
                                        Toast.LENGTH_LONG
                                    ).show()
                                    progressBar.visibility = View.GONE
                                }
                            }
                        }
                    }
            }
        }
    }

}
