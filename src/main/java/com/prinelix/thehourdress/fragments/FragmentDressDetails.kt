/*
 * Shows one dress's details and a paged list of its calendar appointments, grouped under date
 * headers and filtered by calendar type and a from/to date range. onCreateView builds the view
 * once and reads dressId from the navigation arguments. It then fills the start date and requests
 * the first page and the type buttons. Every later filter change, from a type button or a date
 * picker, goes through resetRecyclerView, which clears calendarList and requests again; scrolling
 * asks for further pages while isLoading and isLastPage allow it. Requests use Fuel with
 * FuelManager's basePath set to Constants.baseUrl just before each call. Admin-only actions mark a
 * return or a laundry status, and prices show in USD or in the local currency depending on a menu
 * toggle.
 */
package com.prinelix.thehourdress.fragments

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.prinelix.thehourdress.MainActivity
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.adapters.ButtonsRVAdapter
import com.prinelix.thehourdress.data.Appointment
import com.prinelix.thehourdress.data.AppointmentsParent
import com.prinelix.thehourdress.data.Currency
import com.prinelix.thehourdress.data.DateSection
import com.prinelix.thehourdress.data.Dress
import com.prinelix.thehourdress.data.DressType
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls
import java.text.DateFormatSymbols
import java.text.DecimalFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Must be hosted by MainActivity: the activity is cast to it to hide its search layouts, collapse
 * its app bar and read the member ID and type.
 */
class FragmentDressDetails: Fragment() {
    /**
     * Filled by GetAllCalendarTypes from the server reply and handed as-is to ButtonsRVAdapter, so
     * its order is the button order.
     */
    private var calendarTypes: MutableList<DressType> = arrayListOf()
    /**
     * Current type filter sent as CalendarType. It stays empty until a type button is clicked, and
     * the empty value is sent as it is.
     */
    private var calendarType = ""
    internal lateinit var noResultFound: TextView
    internal lateinit var progressBar: ProgressBar
    internal lateinit var loadMoreProgressBar: LinearLayout
    /**
     * Re-rendered by setDressDetails when the currency toggle flips; while it is null the toggle
     * only changes the stored preference.
     */
    internal var dressDetails: Dress? = null
    /**
     * True while the image fills its parent, false while it shows as the small thumbnail.
     */
    private var zoomOut = false

    /**
     * Both are derived by calculateStartEndDate from the two date text views and are read again by
     * every page request, so they must be recalculated before any reload.
     */
    private var fromDateTime = ""
    private var toDateTime = ""
    private lateinit var fromDateTextView: TextView
    private lateinit var endDateTextView: TextView
    /**
     * Stays "0" when the fragment opens without arguments, and that value is then sent as DressID.
     */
    private var dressID = "0"
    /**
     * Cached root view. onCreateView returns it on later calls, so inflation, listeners and the
     * first requests happen once per fragment instance and the loaded list survives the view being
     * shown again.
     */
    private var fragmentDressDetails: View? = null
    /**
     * Set back to true when the list is cleared while an adapter is attached.
     */
    internal var isFirstRun = true
    internal lateinit var recyclerView: RecyclerView
    private lateinit var recyclerViewTypes: RecyclerView
    private lateinit var sectionTitle: TextView
    internal lateinit var sectionView: View
    /**
     * Holds DateSection headers and Appointment rows mixed together, so its size counts both kinds
     * of item.
     */
    internal var calendarList = mutableListOf<AppointmentsParent>()
    /**
     * Stops the scroll listener from requesting more pages after the last one.
     */
    internal var isLastPage: Boolean = false
    /**
     * Set true by getCalendarList before each request so a scroll cannot start a second request
     * for the same page.
     */
    internal var isLoading: Boolean = false

    // --- Layout views ---
    private lateinit var dressImage: ImageView
    private lateinit var dressNameTV: TextView
    private lateinit var designerTV: TextView
    private lateinit var retailPriceTV: TextView
    private lateinit var rentalPriceTV: TextView
    private lateinit var statusTV: TextView
    private lateinit var supplierTV: TextView
    private lateinit var fromDateRelativeLayout: RelativeLayout
    private lateinit var endDateRelativeLayout: RelativeLayout
    /**
     * Raw server Message from the last return that was not OK; empty means there is nothing to
     * warn about.
     */
    private var dressesShouldSendToLaundry = ""
    /**
     * When null, prices are converted with a rate of "1".
     */
    internal var myCountryCurrency: Currency? = null

    @RequiresApi(Build.VERSION_CODES.O)
    @SuppressLint("CutPasteId")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only the first call builds the view; later calls skip straight to returning the cached
        // one.
        if (fragmentDressDetails == null) {
            val fragmentDressDetailsView =
                inflater.inflate(R.layout.fragment_dress_details, container, false)
            fragmentDressDetails = fragmentDressDetailsView

            // Must run first: every lateinit view used below is assigned here.
            findViewByID(fragmentDressDetailsView)
            noResultFound.visibility = View.GONE

            (activity as MainActivity).searchLayout.visibility = View.GONE
            (activity as MainActivity).searchDressesLayout.visibility = View.GONE
            (activity as MainActivity).appBarLayout.setExpanded(true, false)
            // Toggles the image between a fixed thumbnail and full size on each tap, using zoomOut
            // to know which state it is in.
            dressImage.setOnClickListener {
                if (zoomOut) {
                    val context = dressImage.context
                    val r = context.resources
                    val density = r.displayMetrics.density
                    val params = dressImage.layoutParams
                    // Sizes are in dp turned into pixels: at density 2.0 the thumbnail is 142 by
                    // 210 px with margins of 32 px left and 36 px top.
                    params.width = (71 * density).toInt()
                    params.height = (105 * density).toInt()
                    setMargins(
                        dressImage,
                        (16 * density).toInt(),
                        (18 * density).toInt(),
                        0,
                        0
                    )
                    dressImage.layoutParams = params


                    dressImage.adjustViewBounds = true
                    dressImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    zoomOut = false
                } else {
                    // A fresh LayoutParams replaces the old one, so the thumbnail margins set in
                    // the other branch are dropped too, not only the size.
                    dressImage.layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                    dressImage.scaleType = ImageView.ScaleType.FIT_XY
                    zoomOut = true
                }
            }

            // The dress ID from the navigation arguments replaces the default "0" before the first
            // request reads it.
            if (arguments != null) {
                val dressID =
                    FragmentDressDetailsArgs.fromBundle(requireArguments()).dressId
                this.dressID = dressID
                Utls.print("dressID", dressID)
            }
            // The start date shows today, so the first request is limited from today onwards.
            fillCurrentDate()
            // Has to run before resetRecyclerView below, otherwise the first request would go out
            // with the empty initial range.
            calculateStartEndDate()


            // Each layout opens a picker bound to its own text view; the picker writes the chosen
            // date there and then reloads the list.
            fromDateRelativeLayout.setOnClickListener {
                showDatePickerDialog(requireActivity(), fromDateTextView)
            }
            endDateRelativeLayout.setOnClickListener {
                showDatePickerDialog(requireActivity(), endDateTextView)
            }
            // Vertical list of date headers and appointments, with up to 20 off-screen item views
            // kept and 10 items prefetched.
            recyclerView.setHasFixedSize(true)
            recyclerView.setItemViewCacheSize(20);

            recyclerView.layoutManager = LinearLayoutManager(
                recyclerView.context,
                LinearLayoutManager.VERTICAL, false
            )
            (recyclerView.layoutManager as LinearLayoutManager).isItemPrefetchEnabled = true
            (recyclerView.layoutManager as LinearLayoutManager).initialPrefetchItemCount = 10
            // First page request; calendarList is empty here, so LoadIndex is 0.
            resetRecyclerView()
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // load the next page once a downward scroll shows the last item fully; the
                    // layout's own calls (dy 0) would ask again each time the footer spinner hides
                    if (dy > 0 && !isLoading && !isLastPage &&
                        layoutManager.findLastCompletelyVisibleItemPosition() == calendarList.size - 1
                    ) {
                        loadMoreProgressBar.visibility = View.VISIBLE
                        // The footer spinner is shown first and hidden again when loadCalendarList
                        // gets the page.
                        getCalendarList(calendarType, "", fromDateTime, toDateTime, "", dressID)
                    }
                }
            })
            // Horizontal row of type buttons; its adapter is set only once the types arrive from
            // the server.
            recyclerViewTypes.setHasFixedSize(true)
            recyclerViewTypes.layoutManager = LinearLayoutManager(
                recyclerViewTypes.context,
                LinearLayoutManager.HORIZONTAL, false
            )
            // Loads the calendar type buttons through GetAllCalendarTypes(url).
            GetAllCalendarTypes()
        }
        // Returns the same cached view every time, including on the first call.
        return fragmentDressDetails
    }

    /**
     * Enables the options menu so the currency item reaches onOptionsItemSelected, and initializes
     * AppPreferences before anything reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        AppPreferences.init(requireContext())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_currency -> {
                // The menu item's checked state is the source of truth: it is flipped first and
                // then stored as currencyInUSD, so checked means USD.
                item.isChecked = !item.isChecked
                AppPreferences.init(requireContext())
                AppPreferences.currencyInUSD = item.isChecked
                // Prices are redrawn right away with the new setting when dress details are
                // present.
                dressDetails?.let {
                    setDressDetails(it)
                }
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Fills only the start date. The end date keeps its placeholder text, which
     * calculateStartEndDate turns into an empty value.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun fillCurrentDate() {
        fromDateTextView.text = Utls.getCurrentDate()

    }

    /**
     * Applies the margins only when the view's layout params support margins; otherwise it does
     * nothing.
     */
    private fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun resetRecyclerView() {
        calendarList.clear()
        recyclerView.adapter?.let {
            it.notifyDataSetChanged()
            isFirstRun = true
        }
        getCalendarList(calendarType, "", fromDateTime, toDateTime, "", dressID)
    }

    /**
     * Opens the member details screen through the FragmentAppointmentsDirections action, passing
     * the member ID first and the calendar ID second.
     */
    internal fun calendarClicked(calendarMemberID: String, calendarID: String) {
        val action =
            FragmentAppointmentsDirections.actionMemberDetailsMemberId(
                calendarMemberID,
                calendarID
            )
        requireView().findNavController().navigate(action)
    }


    private fun findViewByID(view: View) {
        dressImage = view.findViewById(R.id.fragment_dress_details_dressimage)
        dressNameTV = view.findViewById(R.id.fragment_dress_details_dressname)
        designerTV = view.findViewById(R.id.dress_details_designer_tv)
        retailPriceTV = view.findViewById(R.id.dress_details_retail_price_tv)
        statusTV = view.findViewById(R.id.dress_details_status_tv)
        rentalPriceTV = view.findViewById(R.id.dress_details_rental_price_tv)
        supplierTV = view.findViewById(R.id.dress_details_supplier_tv)
        fromDateRelativeLayout = view.findViewById(R.id.dress_details_from_date_rl)
        endDateRelativeLayout = view.findViewById(R.id.dress_details_end_date_rl)
        fromDateTextView = view.findViewById(R.id.dress_details_start_date_tv)
        endDateTextView = view.findViewById(R.id.dress_details_end_date_tv)
        recyclerView = view.findViewById(R.id.dress_details_recyclerview)
        sectionTitle = view.findViewById(R.id.dress_details_recycler_title)
        sectionView = view.findViewById(R.id.dress_details_view_title)
        noResultFound = view.findViewById(R.id.dress_details_no_results_found)
        progressBar = view.findViewById(R.id.fragment_dress_details_progressbar)
        recyclerViewTypes = view.findViewById(R.id.buttons_types_dress_details_recycler)
        loadMoreProgressBar = view.findViewById(R.id.load_more_dress_details_progressbar)
        // The footer spinner starts hidden and is shown only while a later page loads.
        loadMoreProgressBar.visibility = View.GONE

    }

    /**
     * The picker always opens on today's date, whatever the text view shows. On confirm it writes
     * the date, recalculates the range and reloads the list.
     */
    fun showDatePickerDialog(context: Context, textview: TextView) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(
            context,
            { view, year, monthOfYear, dayOfMonth ->
                val monthName = DateFormatSymbols().months[monthOfYear].substring(0, 3)
                textview.text = "$dayOfMonth $monthName $year"
                calculateStartEndDate()
                resetRecyclerView()
            },
            year,
            month,
            day
        ).show()
    }


    /**
     * A date counts as empty when its text is blank or still contains the placeholder string. Such
     * a date is sent as an empty range bound instead of the placeholder wording.
     */
    private fun calculateStartEndDate() {
        val startDate =
            if (fromDateTextView.text.trim() != "" && !fromDateTextView.text.contains(
                    resources.getString(
                        R.string.from_date_text
                    )
                )
            ) {
                fromDateTextView.text.toString()
            } else ""
        val endDate =
            if (endDateTextView.text.trim() != "" && !endDateTextView.text.contains(
                    resources.getString(
                        R.string.end_date_text
                    )
                )
            ) {
                endDateTextView.text.toString()
            } else ""

        // The time part is always passed as an empty string, so only the date decides each bound.
        fromDateTime = Utls.convertDateAndTimeToDateTime(startDate, "")
        toDateTime = Utls.convertDateAndTimeToDateTime(endDate, "")

    }

    /**
     * Sends the request through loadCalendarList, which parses the page and updates the UI. It
     * handles both the first page and later pages.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    internal fun getCalendarList(
        CalendarType: String,
        Occasion: String,
        FromDateTime: String,
        ToDateTime: String,
        SearchText: String,
        DressID: String
    ) {
        // The main spinner shows for every page, not only the first one.
        progressBar.visibility = View.VISIBLE
        isLoading = true
        // Both indexes are captured before the request. loadIndex is the server offset and counts
        // appointments only: after a page of 3 appointments on 2 dates, the list holds 5 items and
        // the next LoadIndex is 3.
        val firstLoadIndex: Int = calendarList.size
        val loadIndex: Int = calendarList.count { it is Appointment }
        // Passed to loadCalendarList as a new empty list on each call.
        val listResult: MutableList<Appointment> = mutableListOf<Appointment>()
        AppPreferences.init(requireContext())
        // Only SearchText is URI-encoded; every other value goes into the query as it is.
        val url =
            "GetDressDetails?CalendarType=$CalendarType" + "&Occasion=$Occasion" +
                    "&FromDateTime=$FromDateTime" +
                    "&ToDateTime=$ToDateTime" +
                    "&SearchText=${Uri.encode(SearchText)}" +
                    "&DressID=$DressID" +
                    "&LoadIndex=$loadIndex" +
                    "&CountryID=${AppPreferences.countryID}"


        // Fuel puts basePath in front of the relative path. Because FuelManager.instance is
        // shared, it is set again before every request.
        FuelManager.instance.basePath = Constants.baseUrl
        Utls.print("calendar", Constants.baseUrl + url)
        // New Ref holders are made for each call, so nothing carries over from one page request to
        // the next.
        loadCalendarList(url, firstLoadIndex, listResult, Ref.IntRef(), Ref.BooleanRef())
    }

    /**
     * Only admins may change the laundry status; other members get a toast. The request goes
     * through CalendarLaundry(url).
     */
    internal fun CalendarLaundry(CalendarID: String, AgreementID: String, Status: String) {
        // Member ID and type come from MainActivity, so this only works while the fragment is
        // attached to it.
        val memberId = (activity as MainActivity).memberID
        val memberType = (activity as MainActivity).memberType
        if (memberType == Constants.memberTypeAdmin) {
            progressBar.visibility = View.VISIBLE
            val url =
                "CalendarLaundry?MemberID=$memberId&CalendarID=$CalendarID&Status=$Status"
            // The overload with one argument sends the request and shows a success or error toast
            // from the reply.
            FuelManager.instance.basePath = Constants.baseUrl
            Utls.print("returnedClicked", Constants.baseUrl + url)
            CalendarLaundry(url)
        } else {
            Toast.makeText(requireActivity(), "not authorized", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows a warning dialog listing the dresses from the last non-OK return reply; an empty or
     * blank message shows nothing.
     */
    internal fun checkIfDressesShouldBeSentToLaundry() {
        Log.e("check", dressesShouldSendToLaundry)

        if (dressesShouldSendToLaundry.trim() != "") {
            // Strips the leading quote and "TheHourDress: " prefix and drops the last character,
            // so a reply of "TheHourDress: A;; B" wrapped in quotes becomes "A;; B".
            val dresses = dressesShouldSendToLaundry.replace("\"TheHourDress: ", "").dropLast(1)
            // Entries are separated by ";; ", so "A;; B" yields the two lines "A" and "B".
            val listDresses = dresses.split(";; ")

            val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
            builder.setTitle("Warning")
            var messageText = "Send to Laundry the following: \n"
            listDresses.forEach {
                messageText += "$it \n"
            }
            builder.setMessage(messageText)
            // The only button closes the dialog and changes no state.
            builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
            builder.show()
        }
    }

    /**
     * Admin-only: marks an agreement's calendar entry as returned and shows any laundry warning
     * the server sends back.
     */
    internal fun returnedClicked(CalendarID: String, AgreementID: String) {
        // Cleared first, so an OK reply leaves no warning from an earlier return.
        this.dressesShouldSendToLaundry = ""
        val memberType = (activity as MainActivity).memberType
        val memberId = (activity as MainActivity).memberID
        if (memberType == Constants.memberTypeAdmin) {
            progressBar.visibility = View.VISIBLE
            val url =
                "ReturnCalendarWithCheckup?MemberID=$memberId&CalendarID=$CalendarID&AgreementID=$AgreementID"
            FuelManager.instance.basePath = Constants.baseUrl
            Utls.print("returnedClicked", Constants.baseUrl + url)
            url.httpGet().responseString { _, _, result ->
                result.fold({ data ->
                    // The error body "-1" is no JSON: it is reported, as the calendar screen does.
                    val returnedDressWithCheckup = try { JSONObject(data) } catch (e: Exception) {
                        progressBar.visibility = View.GONE
                        Toast.makeText(requireActivity(), "Error occur while updating info", Toast.LENGTH_LONG).show()
                        return@fold
                    }
                    progressBar.visibility = View.GONE
                    // The reply must be a JSON object with a Message field.
                    val response = returnedDressWithCheckup.getString("Message")
                    // Any message containing "OK", with any letter case, counts as success and
                    // shows nothing. Every other message is treated as the laundry list and shown
                    // in the dialog.
                    if (!response.contains("OK", true)) {
                        dressesShouldSendToLaundry = response
                        checkIfDressesShouldBeSentToLaundry()
                    }
                }, {
                    // A failed request only hides the spinner; no message is shown.
                    progressBar.visibility = View.GONE
                })
            }.join()
        } else {
            Toast.makeText(requireActivity(), "not authorized", Toast.LENGTH_LONG).show()
        }

    }

    // Utility function to set the dress details
    @SuppressLint("SetTextI18n")
    fun setDressDetails(dress: Dress) {
        // Fills the text fields, status and image from a Dress.
        dressNameTV.text = dress.name
        designerTV.text = dress.designer
        // The rate is stored as text; with no currency it defaults to "1", so converted prices
        // equal the stored ones.
        var currencyRate = myCountryCurrency?.rate ?: "1"
        val parseToDoubleCurrencyRate = currencyRate.toDouble()

        // Only an explicit true shows USD; any other value converts with the country rate.
        if (AppPreferences.currencyInUSD == true) {
            // DecimalFormat("0.####") drops trailing zeros and keeps up to four decimals: 100.0
            // shows as "100 $" and 12.34567 as "12.3457 $".
            retailPriceTV.text = "${
                DecimalFormat("0.####").format(dress.retailPrice.toDouble())
            } $"
        } else {
            // Converted price is stored price times rate: 100 at rate 3.75 gives 375.0, which
            // priceStringFormatter formats before the currency symbol is added.
            val retailPriceCalculation = dress.retailPrice.toDouble() * parseToDoubleCurrencyRate
            var retailPriceCalculationStr = retailPriceCalculation.toString()
            retailPriceCalculationStr = Utls.priceStringFormatter(retailPriceCalculationStr)

            retailPriceTV.text = "$retailPriceCalculationStr ${myCountryCurrency?.symbol}"
        }

        if (AppPreferences.currencyInUSD == true) {
            rentalPriceTV.text = "${
                DecimalFormat("0.####").format(dress.rentalPrice.toDouble())
            } $"
        } else {
            // Same conversion as the retail price: rental price times rate, then formatted by
            // priceStringFormatter.
            var rentalPriceCalculation = dress.rentalPrice.toDouble() * parseToDoubleCurrencyRate
            var rentalPriceCalculationStr = rentalPriceCalculation.toString()
            rentalPriceCalculationStr = Utls.priceStringFormatter(rentalPriceCalculationStr)

            rentalPriceTV.text = "$rentalPriceCalculationStr ${myCountryCurrency?.symbol}"
        }

        supplierTV.text = dress.supplier

        // Handle status and approval
        if (!dress.isActive) {
            statusTV.text = "inactive"
            statusTV.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.color_reserved
                )
            )
        } else if (!dress.isApproved) {
            statusTV.text = "Not Approved"
            statusTV.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.color_reserved
                )
            )
        } else {
            // If active and approved
            statusTV.text = dress.status
            // Available color is the default. It is changed only when the status contains
            // "Reserved", so any other status stays in the available color.
            statusTV.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.color_available
                )
            )

            // Status-specific color settings
            if (dress.status.contains("Available")) {
                statusTV.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.color_available
                    )
                )
            } else if (dress.status.contains("Reserved")) {
                statusTV.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.color_reserved
                    )
                )
            }
        }
        // Spaces in the image path are encoded as %20 before the path is appended to the image
        // base URL.
        val dressImageUrl =
            Constants.dynamicImagesUrl + dress.image.replace(" ", "%20")
        // Glide caches both the source and the resized image on disk and shows the logo while
        // loading. The image is decoded at up to 1024 by 2048 and center-cropped.
        Glide.with(dressImage.context)
            .load(dressImageUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.thehourdresslogo)
            .override(1024, 2048)
            .centerCrop()
            .into(dressImage)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    internal fun groupAppointmentsByDate(appointments: List<Appointment>): List<AppointmentsParent> {
        val groupedAppointments = mutableListOf<AppointmentsParent>()

        // Group appointments by date using the DateSection as the key
        val groupedMap =
            appointments.groupBy { DateSection(Utls.getDateHeaderFromDateTime(it.dateTimeFrom)) }

        // Despite the name, this list keeps the order in which each date first appears, not date
        // order.
        val sortedDateSections = groupedMap.keys.toList()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Header text must match this pattern in the default locale, or LocalDate.parse throws
            // and the whole grouping fails.
            val dateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy - EEEE")
            // Sort the date sections chronologically
            val dateSectionComparator =
                compareBy<DateSection> { LocalDate.parse(it.date, dateFormatter) }

            // Sections come out oldest first: appointments on the 5th and then the 2nd of a month
            // give the 2nd header and its rows, then the 5th header and its rows.
            sortedDateSections.sortedWith(dateSectionComparator).forEach { dateSection ->
                // Add the date header
                groupedAppointments.add(dateSection)

                // Add grouped appointments under the date
                groupedMap[dateSection]?.forEach {
                    groupedAppointments.add(it)
                }
            }
        } else {
            // Without the sort, sections keep their order of first appearance in the input.
            sortedDateSections.forEach { dateSection ->
                // Add the date header
                groupedAppointments.add(dateSection)

                // Add grouped appointments under the date
                groupedMap[dateSection]?.forEach {
                    groupedAppointments.add(it)
                }
            }
        }
        return groupedAppointments
    }

    /**
     * Appends the server's calendar types to calendarTypes and binds the adapter, through
     * GetAllCalendarTypes(url).
     */
    private fun GetAllCalendarTypes() {
        // The request path has no query parameters; the reply lists every calendar type.
        FuelManager.instance.basePath = Constants.baseUrl
        Utls.print("calendar", Constants.baseUrl + "GetAllCalendarTypes")
        GetAllCalendarTypes("GetAllCalendarTypes")
    }

    /**
     * Applies the chosen type as the filter and reloads the list from the first page.
     */
    internal fun calendarTypeClicked(type: String, position: Int) {
        // Positions 0 to 3 pick a header background; any other position keeps the previous
        // background.
        when (position) {
            0 -> sectionView.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.corner_radius_fitting)
            1 -> sectionView.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.corner_radius_pickup)
            2 -> sectionView.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.corner_radius_alteration)
            3 -> sectionView.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.corner_radius_return)
        }
        resources.getIntArray(R.array.buttons_colors_array)
        // Stored before resetRecyclerView, so the reload and all later pages use the new type.
        calendarType = type

        sectionTitle.setTextColor(
            ContextCompat.getColor(requireActivity(), R.color.true_white)
        )
        // The section title shows the raw type name in white.
        sectionTitle.text = this.calendarType
        resetRecyclerView()
    }

    /**
     * Has an empty body, so calling it does nothing.
     */
    internal fun dressClicked(dressID: String) {
    }

    /**
     * Dialog click listener whose onClick has an empty body.
     */
    object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
        }
    }

    private fun GetAllCalendarTypes(url: String) {
        // The request is started inside a coroutine; its result is handled in Fuel's callback, not
        // returned to the coroutine.
        GlobalScope.launch {
            async {
                url.httpGet().
                    responseString {request, response, result ->
                        // The user left the screen before the answer came: there is nothing left
                        // to show it in.
                        if (activity == null) return@responseString
                        when (result) {
                            is Result.Success -> {
                                val data = result.get()
                                // A "-1" reply is skipped: no types are added and no views change.
                                if(data.trim() != "-1"){
                                    try{
                                        Utls.print("data", data)
                                        val array = JSONObject(data).getJSONArray("CalendarTypes")
                                        val size = array.length()
                                        for(i in 0 until size){
                                            val calendarTypeJsonObject = array.getJSONObject(i)
                                            // optString gives an empty string when an entry has no
                                            // CalendarType, so such entries still become a button.
                                            val calendarType = calendarTypeJsonObject.optString("CalendarType")
                                            val dressType = DressType(calendarType)
                                            // Types are appended, not replaced; this runs once per
                                            // cached view because onCreateView requests the types
                                            // only on the first build.
                                            calendarTypes.add(dressType)
                                        }

                                        // View changes are posted to the UI thread, since the
                                        // callback may run elsewhere.
                                        requireActivity().runOnUiThread {
                                            // A tap on a button passes its type and position to
                                            // calendarTypeClicked.
                                            recyclerViewTypes.adapter = ButtonsRVAdapter(calendarTypes,
                                                    {calendarType: String, position: Int -> calendarTypeClicked(calendarType, position)})
                                            progressBar.visibility = View.GONE
                                            // The "no results" state depends on calendarList at
                                            // the moment the types arrive, which may be before the
                                            // first page has loaded.
                                            if(calendarList.size == 0){
                                                sectionView.visibility = View.INVISIBLE
                                                noResultFound.visibility = View.VISIBLE
                                            }else{
                                                sectionView.visibility = View.VISIBLE
                                                noResultFound.visibility = View.GONE
                                            }
                                        }
                                    }catch(e: Exception){
                                        requireActivity().runOnUiThread {
                                            progressBar.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                            is Result.Failure -> {
                                requireActivity().runOnUiThread {
                                    progressBar.visibility = View.GONE
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Sends a laundry status change and reports the result with a toast, hiding both spinners in
     * every case.
     */
    private fun CalendarLaundry(url: String) {
        url.httpGet().
            responseString {request, response, result ->
                if (activity == null) return@responseString
                when(result){
                    is Result.Success -> {
                        val data = result.get()
                        Utls.print("data", data)
                        // Only a body that trims to "1" counts as success; any other body, such as
                        // "0" or "-1", gets the update error toast.
                        if(data.trim() == "1"){
                            requireActivity().runOnUiThread {
                                loadMoreProgressBar.visibility = View.GONE
                                progressBar.visibility = View.GONE
                                Toast.makeText(requireActivity(), "Successful", Toast.LENGTH_LONG).show()
                            }
                        }else{ //error occur trying to update calendar info
                            requireActivity().runOnUiThread {
                                loadMoreProgressBar.visibility = View.GONE
                                progressBar.visibility = View.GONE
                                Toast.makeText(requireActivity(), "Error occur while updating info", Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                    is Result.Failure -> {
                        requireActivity().runOnUiThread {
                            loadMoreProgressBar.visibility = View.GONE
                            progressBar.visibility = View.GONE
                            Toast.makeText(requireActivity(), "Error occur while connecting to server", Toast.LENGTH_LONG).show()
                        }

                    }
                }
            }
    }

}
