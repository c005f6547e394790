/*
 * Shows a paged list of appointments, grouped under date headers and filtered by calendar type,
 * occasion, a from/to date-time range and search text, all fetched with Fuel HTTP GET requests. On
 * first creation it binds the views and starts loading the calendar types and occasions. Their
 * callbacks append to calendarTypes and calendarOccasions, then post Runnables through
 * runOnUiThread that build the type buttons and label the occasion buttons. Each filter change
 * clears calendarList and calls getCalendarList with the fragment's current calendarType,
 * occasion, fromDateTime, toDateTime and search text. Admins also get return and laundry actions,
 * whose callbacks hide the progress bars and show a toast.
 */
package com.prinelix.thehourdress.fragments

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.android.material.button.MaterialButton
import com.prinelix.thehourdress.MainActivity
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.adapters.ButtonsRVAdapter
import com.prinelix.thehourdress.data.Appointment
import com.prinelix.thehourdress.data.AppointmentsParent
import com.prinelix.thehourdress.data.DateSection
import com.prinelix.thehourdress.data.DressType
import com.prinelix.thehourdress.data.Occasion
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.DesignUtls
import com.prinelix.thehourdress.utls.Utls
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * The nested callback and Runnable classes keep a reference to this fragment and read or write its
 * views and lists directly, so those fields must already be bound when a response arrives.
 */
class FragmentAppointments : Fragment() {

    /**
     * Cached root view: onCreateView inflates, binds and registers listeners only while this is
     * null, so a later onCreateView returns the same view with its list and filter state intact.
     */
    private var myFragmentMembersView: View? = null

    private lateinit var fromDateRelativeLayout: RelativeLayout
    private lateinit var endDateRelativeLayout: RelativeLayout
    private lateinit var fromTimeRelativeLayout: RelativeLayout
    private lateinit var endTimeRelativeLayout: RelativeLayout

    private lateinit var fromDateTextView: TextView
    private lateinit var endDateTextView: TextView
    private lateinit var fromTimeTextView: TextView
    private lateinit var endTimeTextView: TextView
    lateinit var noResultFound: TextView
    lateinit var loadMoreProgressBar: LinearLayout

    private lateinit var recyclerTitle: TextView
    private lateinit var occasionTypeTextView: TextView
    lateinit var eveningBtn: MaterialButton
    lateinit var bridalBtn: MaterialButton
    private lateinit var showDetailsBtn: MaterialButton
    lateinit var progressBar: ProgressBar
    lateinit var recyclerView: RecyclerView
    lateinit var searchEditText: AppCompatAutoCompleteTextView
    private lateinit var searchBtn: ImageView
    lateinit var calendarTypeLayout: LinearLayout
    lateinit var recyclerViewTypes: RecyclerView

    /**
     * Stays empty until a type button is pressed, and is then sent as the CalendarType query
     * value.
     */
    var calendarType: String = ""
    /**
     * Built by calculateStartEndDate from the date and time text views, and read by every later
     * getCalendarList call.
     */
    var fromDateTime: String = ""
    var toDateTime: String = ""
    /**
     * 0 means no occasion filter: getCalendarList turns "0" into an empty Occasion parameter.
     */
    var occasion: Int = 0
    var isLoading = false
    var isLastPage = false
    /**
     * Refreshed from MainActivity in onCreateView and onResume; only sent as MemberID when the
     * user is not an admin.
     */
    private var memberID: String = "0"
    /**
     * Compared with Constants.memberTypeAdmin to decide the member filter, the details button and
     * the return and laundry actions.
     */
    private var memberType: String = "Client"
    /**
     * Set back to true before each fresh load: on creation, on resume, in the search handlers, and
     * in resetRecyclerView when an adapter is attached.
     */
    var isFirstRun: Boolean = true

    /**
     * Mixes DateSection headers and Appointment rows; getCalendarListSize counts only the
     * Appointment entries.
     */
    var calendarList: MutableList<AppointmentsParent> = mutableListOf()
    /**
     * Appended to by CalendarTypesCallback; nothing here clears it, so it is filled only by the
     * load started on first creation.
     */
    var calendarTypes: MutableList<DressType> = mutableListOf()
    /**
     * Filled by OccasionsCallback in server order: index 0 drives the bridal button and index 1
     * the evening button.
     */
    var calendarOccasions: MutableList<Occasion> = mutableListOf()

    /**
     * Emptied by returnedClicked before each return request, and read by
     * checkIfDressesShouldBeSentToLaundry.
     */
    var dressesShouldSendToLaundry: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only the first call builds the view; later calls skip all of this and return the cached
        // view.
        if (myFragmentMembersView == null) {

            myFragmentMembersView = inflater.inflate(R.layout.fragment_appointments, container, false)

            // The cast throws ClassCastException unless the fragment is hosted by MainActivity.
            memberID = (activity as MainActivity).memberID
            memberType = (activity as MainActivity).memberType

            (activity as MainActivity).searchLayout.visibility = View.VISIBLE
            (activity as MainActivity).searchDressesLayout.visibility = View.GONE

            isLoading = false
            // Binding must come first, because every lateinit view used below throws if it is read
            // before being assigned.
            findViewByID(myFragmentMembersView!!)

            isFirstRun = true
            // The coroutine started inside runBlocking is launched on GlobalScope, so runBlocking
            // returns at once and the types arrive later through CalendarTypesCallback.
            GetAllCalendarTypes()
            GetOccasions()
            // searchSetup binds searchEditText, which resetRecyclerView reads further down, so it
            // has to run before that first load.
            searchSetup()

            // An empty title marks that no calendar type has been chosen yet; calendarTypeClicked
            // checks this on the first pick.
            recyclerTitle.text = ""
            recyclerTitle.setTextColor(ContextCompat.getColor(requireActivity(), R.color.true_black))
            showDetailsBtn.setTextColor(ContextCompat.getColor(requireActivity(), R.color.true_black))
            showDetailsBtn.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
            calendarTypeLayout.background = ContextCompat.getDrawable(requireActivity(), R.drawable.corner_radius_all)

            noResultFound.visibility = View.GONE
            progressBar.visibility = View.GONE

            //set button for from Date
            fromDateRelativeLayout.setOnClickListener {
                showDatePickerDialog(requireActivity(), fromDateTextView)
            }

            //set button for end Date
            endDateRelativeLayout.setOnClickListener {
                showDatePickerDialog(requireActivity(), endDateTextView)
            }

            //set button for From Time
            fromTimeRelativeLayout.setOnClickListener {
                // A time can only be picked once a real date is shown: blank text, or text still
                // containing the from_date_text placeholder, counts as unset.
                if (fromDateTextView.text.trim() != "" &&
                    !fromDateTextView.text.contains(resources.getString(R.string.from_date_text))
                ) {
                    showTimePickerDialog(requireActivity(), fromTimeTextView)
                } else {
                    Toast.makeText(activity, "Please set StartDate first.", Toast.LENGTH_LONG).show()
                }
            }

            //set button for End Time
            endTimeRelativeLayout.setOnClickListener {
                if (endDateTextView.text.trim() != "" &&
                    !endDateTextView.text.contains(resources.getString(R.string.end_date_text))
                ) {
                    showTimePickerDialog(requireActivity(), endTimeTextView)
                } else {
                    Toast.makeText(activity, "Please set EndDate first.", Toast.LENGTH_LONG).show()
                }
            }

            // Uses the second occasion; the size check makes the button do nothing until at least
            // two occasions have loaded, which avoids an index error.
            eveningBtn.setOnClickListener { _ ->
                if (calendarOccasions.size > 1) {
                    occasion = calendarOccasions[1].ID

                    // The chosen button gets the highlight colour and the other is reset to white,
                    // so exactly one of them looks selected.
                    eveningBtn.setBackgroundColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.background_color1
                        )
                    )
                    occasionTypeTextView.text = calendarOccasions[1].title

                    bridalBtn.setBackgroundColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.white
                        )
                    )

                    resetRecyclerView()
                }
            }

            // Mirrors the evening handler but uses the first occasion, and needs only one loaded
            // entry.
            bridalBtn.setOnClickListener { _ ->
                if (calendarOccasions.size > 0) {
                    occasion = calendarOccasions[0].ID

                    bridalBtn.setBackgroundColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.background_color1
                        )
                    )
                    occasionTypeTextView.text = calendarOccasions[0].title

                    eveningBtn.setBackgroundColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.white
                        )
                    )

                    resetRecyclerView()
                }
            }

            showDetailsBtn.setOnClickListener {
                requireView().findNavController().navigate(R.id.action_members_to_suppliers)
            }

            //set own current date and time

            fillCurrentDate()
            calculateStartEndDate()

            recyclerView.setHasFixedSize(true)
            // Keeps up to 2500 off-screen item views before they are recycled.
            recyclerView.setItemViewCacheSize(2500)

            recyclerView.layoutManager =
                LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)

            (recyclerView.layoutManager as LinearLayoutManager).isItemPrefetchEnabled = true
            (recyclerView.layoutManager as LinearLayoutManager).initialPrefetchItemCount = 200

            // First load. No adapter is attached yet, so resetRecyclerView only clears the list
            // and requests LoadIndex 0.
            resetRecyclerView()

            // The listener gets the fragment itself, which gives it access to the public state and
            // views above.
            recyclerView.addOnScrollListener(
                AppointmentsScrollListener(
                    this
                )
            )

            //setup calendarType buttons recycler view
            recyclerViewTypes.setHasFixedSize(true)
            // The type buttons scroll horizontally; their adapter is set later by
            // CalendarTypesLoaded.
            recyclerViewTypes.layoutManager =
                LinearLayoutManager(recyclerViewTypes.context, RecyclerView.HORIZONTAL, false)

        }

        return myFragmentMembersView
    }

    /**
     * Sets a fixed midnight start time that matches the "h:mm a" style the time picker writes.
     */
    fun fillCurrentDate() {
        fromDateTextView.text = Utls.getCurrentDate()
        fromTimeTextView.text = "12:00 am"
    }

    /**
     * Starts a new query from the first page: after the clear getCalendarListSize is 0, so the
     * request carries LoadIndex=0.
     */
    private fun resetRecyclerView() {

        calendarList.clear()
        if (recyclerView.adapter != null) {
            // Tells an attached adapter that its data changed, so it stops showing rows from the
            // previous query.
            recyclerView.adapter!!.notifyDataSetChanged()
            isFirstRun = true
        }
        // Passes the search text untrimmed, whereas the search handlers trim it first.
        getCalendarList(
            calendarType,
            occasion.toString(),
            fromDateTime,
            toDateTime,
            searchEditText.text.toString()
        )

    }

    fun dressClicked(dressID: String) {
        // Opens the dress details screen with the given ID, using the generated navigation
        // arguments.
        requireView().findNavController().navigate(FragmentDressDirections.actionDressDetailsDressId(dressID))
    }

    fun calendarClicked(calendarMemberID: String, calendarID: String) {
        // After trimming, "0", "0.0" and "" are treated as no member, so the user gets a toast
        // instead of navigation.
        if (calendarMemberID.trim() != "0.0" && calendarMemberID.trim() != "" && calendarMemberID.trim() != "0") {
            requireView().findNavController().navigate(
                FragmentAppointmentsDirections.actionMemberDetailsMemberId(
                    calendarMemberID,
                    calendarID
                )
            )
        } else {
            Utls.toast(requireActivity(), "No Member Data Available")
        }
    }

    /**
     * Handles a type button: position picks one of four header backgrounds and one button colour,
     * and type becomes the filter and the title before the list reloads.
     */
    fun calendarTypeClicked(type: String, position: Int) {

        // Read before recyclerTitle is overwritten at the end of this method, so an empty value
        // means this is the first type picked.
        var text = recyclerTitle.text
        if (text.trim() == "") {
            occasionTypeTextView.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.true_white
                )
            )
        }

        // Positions outside 0 to 3 keep the current background.
        when (position) {
            0 -> {
                calendarTypeLayout.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.corner_radius_fitting
                )
            }
            1 -> {
                calendarTypeLayout.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.corner_radius_pickup
                )
            }
            2 -> {
                calendarTypeLayout.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.corner_radius_alteration
                )
            }
            3 -> {
                calendarTypeLayout.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.corner_radius_return
                )
            }
        }

        // Indexed by position below, so buttons_colors_array needs an entry for every position the
        // type adapter can report, or the lookup throws.
        val buttonsColorArray: IntArray = resources.getIntArray(R.array.buttons_colors_array)

        calendarType = type

        recyclerTitle.setTextColor(ContextCompat.getColor(requireActivity(), R.color.true_white))
        showDetailsBtn.setTextColor(ContextCompat.getColor(requireActivity(), R.color.true_white))
        showDetailsBtn.backgroundTintList =
            ColorStateList.valueOf(buttonsColorArray[position])
        recyclerTitle.text = calendarType

        resetRecyclerView()
    }

    /**
     * Collects each date and time text, using "" for a text that is blank or still shows its
     * placeholder resource, then merges the pairs into fromDateTime and toDateTime.
     */
    private fun calculateStartEndDate() {

        var fromDate: String = ""
        var endDate: String = ""
        var fromTime: String = ""
        var endTime: String = ""

        if (fromDateTextView.text.trim() != ""
            && !fromDateTextView.text.contains(resources.getString(R.string.from_date_text))
        ) {
            fromDate = fromDateTextView.text.toString()
        }

        // For example, the default "12:00 am" from fillCurrentDate passes this check and is used
        // as fromTime.
        if (fromTimeTextView.text.trim() != ""
            && !fromTimeTextView.text.contains(resources.getString(R.string.from_time_text))
        ) {
            fromTime = fromTimeTextView.text.toString()
        }

        if (endDateTextView.text.trim() != ""
            && !endDateTextView.text.contains(resources.getString(R.string.end_date_text))
        ) {
            endDate = endDateTextView.text.toString()
        }

        if (endTimeTextView.text.trim() != ""
            && !endTimeTextView.text.contains(resources.getString(R.string.end_time_text))
        ) {
            endTime = endTimeTextView.text.toString()
        }

        // These fields are only updated here, so each picker calls this method before it reloads.
        fromDateTime = Utls.convertDateAndTimeToDateTime(fromDate, fromTime)
        toDateTime = Utls.convertDateAndTimeToDateTime(endDate, endTime)

    }

    /**
     * The search views belong to the activity rather than this fragment's layout. The method runs
     * on creation and on every resume, and each run replaces the previous listeners.
     */
    private fun searchSetup() {
        searchEditText =
            requireActivity().findViewById(R.id.search_tv)
        searchBtn = requireActivity().findViewById(R.id.search_tv_btn)
        // Suggestions appear after a single typed character.
        searchEditText.threshold = 1

        searchEditText.setOnItemClickListener { _, _, _, _ ->
            DesignUtls.hideKeyboard(searchEditText, requireActivity())
        }

        // Only the keyboard's Done action starts a search; returning true consumes it, and any
        // other action is passed on by returning false.
        searchEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                DesignUtls.hideKeyboard(searchEditText, requireActivity())
                isFirstRun = true
                // Unlike resetRecyclerView, this clears the list without notifying the adapter
                // before the new request.
                calendarList.clear()

                getCalendarList(
                    calendarType,
                    occasion.toString(),
                    fromDateTime,
                    toDateTime,
                    searchEditText.text.trim().toString()
                )
                true
            } else {
                false
            }
        }

        searchBtn.setOnClickListener {
            isFirstRun = true
            calendarList.clear()

            getCalendarList(
                calendarType,
                occasion.toString(),
                fromDateTime,
                toDateTime,
                searchEditText.text.trim().toString()
            )
        }

    }

    /**
     * Re-reads the member from MainActivity on every resume, because the user shown here may have
     * changed since creation.
     */
    override fun onResume() {

        super.onResume()

        memberID = (activity as MainActivity).memberID
        memberType = (activity as MainActivity).memberType

        (activity as MainActivity).searchLayout.visibility = View.VISIBLE
        (activity as MainActivity).searchDressesLayout.visibility = View.GONE

        // The details button is only ever made visible here; nothing in this class hides it for
        // non-admins.
        if (memberType == Constants.memberTypeAdmin)
            showDetailsBtn.visibility = View.VISIBLE

        isFirstRun = true

        searchSetup()

    }

    //Binds the layout views
    private fun findViewByID(view: View) {

        this.fromDateRelativeLayout = view.findViewById(R.id.fragment_members_from_date_rl)
        this.endDateRelativeLayout = view.findViewById(R.id.fragment_members_end_date_rl)
        this.fromTimeRelativeLayout = view.findViewById(R.id.fragment_members_from_time_rl)
        this.endTimeRelativeLayout = view.findViewById(R.id.fragment_members_end_time_rl)

        this.fromDateTextView = view.findViewById(R.id.fragment_members_start_date_tv)
        this.endDateTextView = view.findViewById(R.id.fragment_members_end_date_tv)
        this.fromTimeTextView = view.findViewById(R.id.fragment_members_start_time_tv)
        this.endTimeTextView = view.findViewById(R.id.fragment_members_end_time_tv)
        this.noResultFound = view.findViewById(R.id.fragment_members_no_results_found)

        this.loadMoreProgressBar = view.findViewById(R.id.load_more_fragment_member)
        // The load-more indicator starts hidden; the laundry Runnables hide it again.
        this.loadMoreProgressBar.visibility = View.GONE

        this.calendarTypeLayout = view.findViewById(R.id.fragment_members_view_title)
        this.recyclerTitle = view.findViewById(R.id.fragment_members_recycler_title)
        this.occasionTypeTextView = view.findViewById(R.id.fragment_members_occasion_title)
        this.eveningBtn = view.findViewById(R.id.members_fragment_evening_btn)
        this.bridalBtn = view.findViewById(R.id.members_fragment_bridal_btn)
        this.showDetailsBtn = view.findViewById(R.id.framgment_members_show_details)
        this.progressBar = view.findViewById(R.id.fragment_members_progressbar)
        this.recyclerView = view.findViewById(R.id.fragment_members_calendar_recyclerview)
        this.recyclerViewTypes = view.findViewById(R.id.buttons_types_recycler_view)
    }

    /**
     * Opens a date picker set to today. The chosen date is written as day, three-letter month and
     * year, then the range is recomputed and the list reloaded.
     */
    fun showDatePickerDialog(context: Context, textview: TextView) {

        val cal = Calendar.getInstance()

        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        val datePicker = DatePickerDialog(
            context,
            DatePickerDialog.OnDateSetListener { _, yearOfSet, monthOfYear, dayOfMonth ->

                val month = DateFormatSymbols().months[monthOfYear]
                // monthOfYear is zero-based: 2 selects "March" in an English locale, which becomes
                // "Mar", so the text reads "7 Mar" followed by the year.
                val monthUsingCalendar = month.substring(0, 3)
                textview.text = (dayOfMonth.toString() + " " + monthUsingCalendar + " " + yearOfSet)

                calculateStartEndDate()
                resetRecyclerView()
            }, year, month, day
        )
        datePicker.show()

    }

    /**
     * Opens a 24-hour picker at the current time, but writes the choice in 12-hour form, then
     * recomputes the range and reloads.
     */
    fun showTimePickerDialog(context: Context, textview: TextView) {

        val cal = Calendar.getInstance()

        val timeSetListener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->

            cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
            cal.set(Calendar.MINUTE, minute)

            // For example, 14:05 is written as "2:05 PM"; the AM/PM marker follows the default
            // locale.
            val sdf = SimpleDateFormat("h:mm a")
            textview.text = sdf.format(cal.time)

            calculateStartEndDate()
            resetRecyclerView()

        }
        TimePickerDialog(
            context,
            timeSetListener,
            cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE),
            true
        ).show()

    }

    /**
     * Builds the GetCalendars query from the filters and the paging offset, shows the progress
     * bar, and hands the request to CalendarListRequest along with the empty list and the Ref
     * holders.
     */
    fun getCalendarList(
        calendarType: String,
        occasion: String,
        fromDateTime: String,
        toDateTime: String,
        searchText: String
    ) {

        var newCalendarType = calendarType
        var newOccasion = occasion

        // The else branch maps "0" to "", so the server gets an empty Occasion parameter instead
        // of an ID.
        if (occasion != "0") {
            newOccasion = occasion
        } else {
            newOccasion = ""
        }

        progressBar.visibility = View.VISIBLE

        // Mutable holders that can be handed to the request object, whose element fields that
        // object can change.
        var requestFailed = Ref.BooleanRef()
        var loadIndex = Ref.IntRef()
        // The paging offset counts appointments only: 3 date headers plus 20 appointments gives
        // LoadIndex=20.
        var listSize = getCalendarListSize()

        Utls.print("load", listSize.toString())

        //new list to hold what comes from server
        var list: MutableList<Appointment> =
            mutableListOf()
        var newMemberID = ""
        // Admins send an empty MemberID and so see every member's appointments; others see only
        // their own.
        if (memberType != Constants.memberTypeAdmin)
            newMemberID = memberID

        // Must run before AppPreferences.countryID is read in the URL.
        AppPreferences.init(requireContext())
        // Only the two date-times and the search text are percent-encoded with Uri.encode; the
        // type, occasion, member and country values are inserted as they are.
        var URL: String = "GetCalendars?CalendarType=$newCalendarType&Occasion=$newOccasion&FromDateTime=${Uri.encode(fromDateTime)}&ToDateTime=${Uri.encode(toDateTime)}&SearchText=${Uri.encode(searchText)}&DressID=&MemberID=$newMemberID&LoadIndex=$listSize&CountryID=${AppPreferences.countryID}"


        // basePath is global to the shared FuelManager instance and resolves the relative URL,
        // which is why each request method sets it again.
        FuelManager.instance.basePath = Constants.baseUrl

        Utls.print("calendar", Constants.baseUrl + URL)

        // runBlocking holds the calling thread until CalendarListRequest.start returns, so the UI is
        // blocked for the whole request.
        runBlocking {
            with(CalendarListRequest(
                this@FragmentAppointments,
                URL,
                requestFailed,
                list,
                loadIndex
            )) { start() }
        }
    }

    // Warns about dresses that should be sent to laundry
    fun checkIfDressesShouldBeSentToLaundry() {
        // Turns the stored server text into a warning dialog, one line per dress. Nothing is shown
        // when the text is blank.
        Log.e("check", dressesShouldSendToLaundry)
        if (dressesShouldSendToLaundry.trim() != "") {
            // All occurrences of the prefix, which begins with a double quote, are removed, then
            // the last character is dropped. For example "\"TheHourDress: A;; B\"" becomes "A;;
            // B", which splits into A and B.
            var listString = dressesShouldSendToLaundry.replace("\"TheHourDress: ", "")
                .dropLast(1)
            var listItems: List<String> = listString.split(";; ")
            val builder = AlertDialog.Builder(requireActivity())
            builder.setTitle("Warning")
            var alertBody = "Send to Laundry the following: \n"
            for (item in listItems) {
                alertBody += "$item \n"
            }
            builder.setMessage(alertBody)
            // add the OK button
            builder.setPositiveButton(android.R.string.ok, NoOpOnClickListener)
            // create and show the alert dialog
            builder.show()
        }
    }

    /**
     * Admin-only request that marks a calendar as returned. The laundry text is cleared first so a
     * stale warning from an earlier return is not reused.
     */
    fun returnedClicked(calendarID: String, agreementID: String) {
        dressesShouldSendToLaundry = ""
        if (memberType == Constants.memberTypeAdmin) {
            progressBar.visibility = View.VISIBLE
            var URL: String =
                "ReturnCalendarWithCheckup?MemberID=$memberID&CalendarID=$calendarID&AgreementID=$agreementID"

            FuelManager.instance.basePath = Constants.baseUrl
            Utls.print("returnedClicked", Constants.baseUrl + URL)
            // join() blocks the calling thread until the request has finished.
            URL.httpGet().responseString(ReturnCalendarCallback(this)).join()

        } else {
            Toast.makeText(requireActivity(), "not authorized", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Admin-only request that sends a laundry status for a calendar; the outcome is reported by
     * CalendarLaundryCallback as a toast.
     */
    fun CalendarLaundry(calendarID: String, agreementID: String, status: String) {
        if (memberType == Constants.memberTypeAdmin) {
            progressBar.visibility = View.VISIBLE
            var URL: String =
                "CalendarLaundry?MemberID=$memberID&CalendarID=$calendarID&Status=$status"

            FuelManager.instance.basePath = Constants.baseUrl
            Utls.print("returnedClicked", Constants.baseUrl + URL)
            URL.httpGet().responseString(CalendarLaundryCallback(this)).join()

        } else {
            Toast.makeText(requireActivity(), "not authorized", Toast.LENGTH_LONG).show();
        }
    }

    private fun GetAllCalendarTypes() {

        FuelManager.instance.basePath = Constants.baseUrl

        Utls.print("calendar", Constants.baseUrl + "GetAllCalendarTypes")
        Log.e("calendar", Constants.baseUrl + "GetAllCalendarTypes")

        // Returns almost at once, because the overload it calls only launches a GlobalScope
        // coroutine.
        runBlocking {
            GetAllCalendarTypes(
                "GetAllCalendarTypes"
            )
        }
    }

    private fun GetOccasions() {

        AppPreferences.init(requireContext())
        // The occasion list depends on the stored country, so AppPreferences is initialised just
        // before countryID is read.
        var URL: String =
            "GetOccassions?CountryID=${AppPreferences.countryID}"

        FuelManager.instance.basePath = Constants.baseUrl

        Utls.print("Occasions", Constants.baseUrl + URL)

        runBlocking {
            with(OccasionsRequest(
                this@FragmentAppointments,
                URL
            )) { start() }
        }

    }

    /**
     * Counts only Appointment entries and skips DateSection headers, giving the offset that
     * getCalendarList sends as LoadIndex.
     */
    private fun getCalendarListSize(): Int {

        var length: Int = 0
        for (item in calendarList) {
            if (item is Appointment)
                length++
        }

        return length

    }

    /**
     * Returns a flat list with one header followed by that date's appointments, for each distinct
     * header text.
     */
    fun groupAppointmentsByDate(calendarList: List<Appointment>): List<AppointmentsParent> {
        val groupedList = mutableListOf<AppointmentsParent>()

        // Create a map to group appointments by their date
        val appointmentsByDate = mutableMapOf<DateSection, MutableList<Appointment>>()

        // Group the appointments by their dateTimeFrom
        for (appointment in calendarList) {
            val dateSection = DateSection(Utls.getDateHeaderFromDateTime(appointment.dateTimeFrom))
            // Keeps input order within a date. For example A(day 1), B(day 2), C(day 1) becomes
            // [day 1, A, C, day 2, B] when no sorting happens.
            val appointmentListForDate = appointmentsByDate.getOrPut(dateSection) { mutableListOf() }
            appointmentListForDate.add(appointment)
        }

        // Add the date sections (keys) and their associated appointments (values) to the list
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ the headers are ordered by DateSectionComparator, which is given a
            // java.time formatter with this pattern.
            val formatter = DateTimeFormatter.ofPattern("dd MMM yyyy - EEEE")
            val sortedByDate = appointmentsByDate.keys.sortedWith(DateSectionComparator(formatter))

            for (dateSection in sortedByDate) {
                groupedList.add(dateSection)
                // The !! cannot fail, because each key comes from the map's own key set.
                val appointmentsForDate = appointmentsByDate[dateSection]!!
                for (appointment in appointmentsForDate) {
                    groupedList.add(appointment)
                }
            }
        } else {
            // If the device API level is less than Oreo (8.0), use the default order of insertion
            for (dateSection in appointmentsByDate.keys) {
                groupedList.add(dateSection)
                val appointmentsForDate = appointmentsByDate[dateSection]!!
                for (appointment in appointmentsForDate) {
                    groupedList.add(appointment)
                }
            }
        }

        return groupedList
    }

    /**
     * Parses the CalendarTypes response into calendarTypes. A trimmed body of "-1" is ignored
     * without any UI change, and a parse failure may leave the entries added before it failed.
     */
    private class CalendarTypesCallback(val appointments: FragmentAppointments) : (Request, Response, Result<String, FuelError>) -> Unit {
        override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
            // The user left the app before the answer came: there is nothing left to show it in.
            if (appointments.activity == null) return
            when (result) {
                is Result.Success -> {
                    val data = result.get()

                    if (data.trim() != "-1") {
                        try {
                            Utls.print("data", data)
                            // Expects an object such as {"CalendarTypes":[{"CalendarType":"X"}]};
                            // a missing CalendarType field gives an empty name through optString.
                            val obj = JSONObject(data)

                            val array = obj.getJSONArray("CalendarTypes")
                            val arraySize = array.length()
                            for (i in 0 until arraySize) {
                                val jsonObject = array.getJSONObject(i)
                                val dressType = jsonObject.optString("CalendarType")
                                appointments.calendarTypes.add(DressType(dressType))

                            }

                            // View changes go through runOnUiThread, because the views may only be
                            // touched on the main thread.
                            appointments.requireActivity().runOnUiThread(CalendarTypesLoaded(this))

                        } catch (exception: Exception) {
                            appointments.requireActivity().runOnUiThread(CalendarTypesParseError(this))
                        }

                    }
                }
                is Result.Failure -> {
                    // A network failure only hides the progress bar; the type row stays empty.
                    appointments.requireActivity().runOnUiThread(CalendarTypesRequestError(this))

                }
            }
        }
    }

    /**
     * Clears the spinner after a network failure so it does not keep spinning.
     */
    private class CalendarTypesRequestError(private val parent : CalendarTypesCallback) : Runnable {
        override fun run() {
            parent.appointments.progressBar.visibility = View.GONE
        }
    }

    /**
     * Clears the spinner after a body that cannot be parsed.
     */
    private class CalendarTypesParseError(private val parent : CalendarTypesCallback) : Runnable {
        override fun run() {
            parent.appointments.progressBar.visibility = View.GONE
        }
    }

    /**
     * Builds the type buttons from the loaded list and routes clicks to calendarTypeClicked, then
     * hides the spinner.
     */
    private class CalendarTypesLoaded(private val parent : CalendarTypesCallback) : Runnable {
        override fun run() {

            val appointments = parent.appointments
            appointments.recyclerViewTypes.adapter = ButtonsRVAdapter(appointments.calendarTypes) {item, position ->  appointments.calendarTypeClicked(item, position)}

            parent.appointments.progressBar.visibility = View.GONE

            // Depends on how far the calendar list load has got when this runs: an empty
            // calendarList hides the header and shows the no results text.
            if (appointments.calendarList.size == 0) {
                appointments.calendarTypeLayout.visibility = View.INVISIBLE
                appointments.noResultFound.visibility = View.VISIBLE

            } else {
                appointments.calendarTypeLayout.visibility = View.VISIBLE
                appointments.noResultFound.visibility = View.GONE

            }
        }
    }

    private fun GetAllCalendarTypes(url : String) {
        // GlobalScope is not tied to the fragment's lifecycle, so the callback returns early once
        // the fragment is detached.
        GlobalScope.launch {
            async {
                // With a handler, responseString returns without waiting, and
                // CalendarTypesCallback runs when the response arrives.
                url.httpGet().responseString(CalendarTypesCallback(this@FragmentAppointments))
            }
        }
    }


    /**
     * Parses the Occasions response into calendarOccasions; a trimmed "-1" body is ignored. ID
     * falls back to 0 and Title to an empty string when missing.
     */
    private class OccasionsCallback(val appointments: FragmentAppointments) : (Request, Response, Result<String, FuelError>) -> Unit {
        override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
            if (appointments.activity == null) return
            when (result) {
                is Result.Success -> {
                    val data = result.get()

                    if (data.trim() != "-1") {
                        try {
                            Utls.print("data", data)
                            val obj = JSONObject(data)

                            val array = obj.getJSONArray("Occasions")
                            val arraySize = array.length()
                            for (i in 0 until arraySize) {
                                val jsonObject = array.getJSONObject(i)
                                val id = jsonObject.optInt("ID")
                                val title = jsonObject.optString("Title")
                                appointments.calendarOccasions.add(Occasion(id, title))

                            }

                            appointments.requireActivity().runOnUiThread(OccasionsLoaded(this))

                        } catch (exception: Exception) {
                            appointments.requireActivity().runOnUiThread(OccasionsParseError)
                        }

                    }
                }
                is Result.Failure -> {
                    appointments.requireActivity().runOnUiThread(OccasionsRequestError)

                }
            }
        }
    }

    private object OccasionsRequestError : Runnable {
        override fun run() {
        }
    }

    private object OccasionsParseError : Runnable {
        override fun run() {
        }
    }

    /**
     * Labels the bridal button from the first occasion and the evening button from the second, and
     * hides any button that has no occasion.
     */
    private class OccasionsLoaded(private val parent : OccasionsCallback) : Runnable {
        override fun run() {

            val appointments = parent.appointments

            if (appointments.calendarOccasions.size >= 1) {
                appointments.bridalBtn.text = appointments.calendarOccasions[0].title
            } else {
                appointments.bridalBtn.visibility = View.GONE
            }

            if (appointments.calendarOccasions.size >= 2) {
                appointments.eveningBtn.text = appointments.calendarOccasions[1].title
            } else {
                appointments.eveningBtn.visibility = View.GONE
            }

        }
    }


    /**
     * Same launch pattern as the calendar types overload; the response is handled by
     * OccasionsCallback.
     */
    internal fun GetOccasions(url : String) {
        GlobalScope.launch {
            async {
                url.httpGet().responseString(OccasionsCallback(this@FragmentAppointments))
            }
        }
    }

    /**
     * Only a trimmed body of exactly "1" counts as success; any other body, such as "0" or "-1",
     * is shown as an update error. Unlike the other callbacks, it calls requireActivity without
     * first checking that an activity is attached.
     */
    private class CalendarLaundryCallback(val appointments: FragmentAppointments) : (Request, Response, Result<String, FuelError>) -> Unit {
        override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
            when (result) {
                is Result.Success -> {
                    val data = result.get()

                    Utls.print("data", data)

                    if (data.trim() == "1") {

                        appointments.requireActivity().runOnUiThread(CalendarLaundrySuccess(this))

                    } else {

                        appointments.requireActivity().runOnUiThread(CalendarLaundryUpdateError(this))
                    }

                }
                is Result.Failure -> {
                    appointments.requireActivity().runOnUiThread(CalendarLaundryConnectError(this))
                }
            }
        }
    }

    /**
     * The server answered with something other than "1": hides both progress indicators and
     * reports that the update failed.
     */
    private class CalendarLaundryUpdateError(private val parent : CalendarLaundryCallback) : Runnable {
        override fun run() {
            parent.appointments.loadMoreProgressBar.visibility = View.GONE
            parent.appointments.progressBar.visibility = View.GONE
            Toast.makeText(parent.appointments.requireActivity(), "Error occur while updating info",
                Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The request itself failed: hides both progress indicators and reports a connection error.
     */
    private class CalendarLaundryConnectError(private val parent : CalendarLaundryCallback) : Runnable {
        override fun run() {
            parent.appointments.loadMoreProgressBar.visibility = View.GONE
            parent.appointments.progressBar.visibility = View.GONE
            Toast.makeText(parent.appointments.requireActivity(), "Error occur while connecting to server",
                Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Hides both progress indicators and confirms the status change; the list is not reloaded
     * here.
     */
    private class CalendarLaundrySuccess(private val parent : CalendarLaundryCallback) : Runnable {
        override fun run() {
            parent.appointments.loadMoreProgressBar.visibility = View.GONE
            parent.appointments.progressBar.visibility = View.GONE
            Toast.makeText(parent.appointments.requireActivity(), "Successful",
                Toast.LENGTH_LONG).show()
        }
    }



}
