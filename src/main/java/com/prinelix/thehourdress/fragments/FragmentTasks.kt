/*
 * Shows a paged, filterable list of tasks inside a tab of MainActivity, and reads the member ID,
 * member type and shared search views from that activity. The root view is inflated once and
 * cached. onViewCreated then configures the RecyclerView and loads the first page. Each filter
 * change updates a field and calls resetRecyclerView: the date pickers, the status spinner, the
 * members spinner on tabs other than 0, and the activity's search box. resetRecyclerView clears
 * tasksList and calls getAllTasks with the current field values. getAllTasks builds a query whose
 * LoadIndex is the number of tasks already held and passes it to loadAllTasks inside runBlocking.
 */
package com.prinelix.thehourdress.fragments

import android.app.DatePickerDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.core.FuelManager
import com.prinelix.thehourdress.MainActivity
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.data.Member
import com.prinelix.thehourdress.data.Tasks
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.DesignUtls
import com.prinelix.thehourdress.utls.Utls
import java.text.DateFormatSymbols
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.runBlocking

class FragmentTasks : Fragment() {
    private lateinit var fromDateRelativeLayout: RelativeLayout
    private lateinit var endDateRelativeLayout: RelativeLayout
    private lateinit var fromDateTextView: TextView
    private lateinit var endDateTextView: TextView
    lateinit var noResultFound: TextView
    lateinit var loadMoreProgressBar: LinearLayout
    lateinit var progressBar: ProgressBar
    lateinit var recyclerView: RecyclerView
    /**
     * Tab index from the "tab_position" argument. 0 is the tab that lists only the logged-in
     * member's own tasks, with the members spinner hidden.
     */
    internal var myPagePosition: Int = 0
    /**
     * Start and end of the date filter as returned by Utls.convertDateAndTimeToDateTime.
     * calculateStartEndDate must fill them before the first request.
     */
    internal var fromDateTime = ""
    internal var toDateTime = ""
    var isLoading: Boolean = false
    var isLastPage = false
    /** Counts the page requests sent, so an answer to one that a newer request replaced is dropped. */
    internal var requestCount = 0
    internal var loggedInMemberID = "0"
    /**
     * Member whose tasks are requested. It starts as "0" and becomes "" when the members spinner
     * returns to its first entry. getAllTasks replaces it with loggedInMemberID on tab 0.
     */
    internal var tasksMemberID = "0"
    private var memberType = "Client"
    /**
     * Status sent to the server. "" means no status filter; otherwise it is one of the spinner
     * labels, such as "Done".
     */
    internal var currentStatus = ""
    lateinit var membersSpinner: Spinner
    /**
     * Cached root view. A later onCreateView returns this same view and skips the one-time setup.
     */
    private var myFragmentView: View? = null
    internal var isFirstRun = true
    internal var searchText = ""
    private lateinit var searchEditText: AppCompatAutoCompleteTextView
    private lateinit var searchBtn: ImageView
    /**
     * Tasks loaded so far. Its size is the LoadIndex of the next page request, so it must be
     * emptied before a new filter is applied.
     */
    internal var tasksList: MutableList<Tasks> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Bundle.getInt returns 0 when the key is missing, so arguments without "tab_position"
            // select tab 0.
            myPagePosition = arguments?.getInt("tab_position")!!
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        if (myFragmentView == null) {

            myFragmentView = inflater.inflate(R.layout.fragment_tasks, container, false)
            loggedInMemberID = (activity as MainActivity).memberID
            memberType = (activity as MainActivity).memberType
            (activity as MainActivity).searchLayout.visibility = View.VISIBLE
            isLoading = false
            // Views must be bound first, because the date text, date range and spinners below all
            // use these lateinit fields.
            findViewByID(myFragmentView!!)
            isFirstRun = true
            noResultFound.visibility = View.GONE


            progressBar.visibility = View.GONE
            fromDateRelativeLayout.setOnClickListener { showDatePickerDialog(requireActivity(), fromDateTextView) }
            endDateRelativeLayout.setOnClickListener { showDatePickerDialog(requireActivity(), endDateTextView) }

            // The shown dates are filled before calculateStartEndDate converts them. This way
            // fromDateTime and toDateTime are set before onViewCreated sends the first request.
            fillCurrentDate()
            calculateStartEndDate()
            try {
                setupStatusSpinner(myFragmentView!!)

                membersSpinner = myFragmentView!!.findViewById(R.id.members_spinner)
                // the first tab only shows the logged-in member's own tasks
                if (myPagePosition == 0)
                    membersSpinner.visibility = View.GONE
                else {

                    getAllTaskMembers(loggedInMemberID)
                    membersSpinner.visibility = View.VISIBLE
                }


                recyclerView.addOnScrollListener(TasksScrollListener(this))
            } catch (ignored: Exception) {
            }

        }
        return myFragmentView

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.setHasFixedSize(true)

        // A large item view cache and a prefetch count of 200 keep many task rows built ahead of
        // scrolling. The fixed-size flag assumes item changes don't resize the RecyclerView
        // itself.
        recyclerView.setItemViewCacheSize(2500)
        recyclerView.layoutManager = LinearLayoutManager(
                recyclerView.context,
                RecyclerView.VERTICAL,
                false
        )
        (recyclerView.layoutManager as LinearLayoutManager).isItemPrefetchEnabled = true
        (recyclerView.layoutManager as LinearLayoutManager).initialPrefetchItemCount = 200

        // This runs on every view creation, including when the cached view is returned. Each time
        // the view comes back, the list is emptied and the first page is fetched again.
        resetRecyclerView()
    }


    fun fillCurrentDate() {
        fromDateTextView.text = Utls.getCurrentDateBefore(3)
        endDateTextView.text = Utls.getCurrentDateAfter(3)
    }

    private fun resetRecyclerView() {
        // Clearing the list sets the next LoadIndex to 0. The adapter is notified only when one is
        // attached, and only in that case is isFirstRun set back to true.
        tasksList.clear()
        if (recyclerView.adapter != null) {

            recyclerView.adapter!!.notifyDataSetChanged()

            isFirstRun = true
        }
        getAllTasks(searchText, loggedInMemberID, tasksMemberID, currentStatus, fromDateTime, toDateTime)
    }

    private fun calculateStartEndDate() {
        var startDate = ""
        // A blank text, or one still holding the from_date_text placeholder, leaves startDate
        // empty. The converter then gets "" instead of the placeholder text.
        if (!fromDateTextView.text.trim().equals("")) {
            if (!fromDateTextView.text
                            .contains(resources.getString(R.string.from_date_text))
            ) {
                startDate = fromDateTextView.text.toString()
            }
        }

        var endDate = ""
        if (!endDateTextView.text.trim().equals("")) {
            if (!endDateTextView.text
                            .contains(resources.getString(R.string.end_date_text))
            ) {
                endDate = endDateTextView.text.toString()
            }
        }

        fromDateTime = Utls.convertDateAndTimeToDateTime(startDate, "")
        toDateTime = Utls.convertDateAndTimeToDateTime(endDate, "")
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).tabLayout.visibility = View.VISIBLE
        loggedInMemberID = (activity as MainActivity).memberID
        memberType = (activity as MainActivity).memberType
        // If MainActivity has no member ID yet, the stored preference is used. The !! throws if
        // that is null as well.
        if (loggedInMemberID == "") loggedInMemberID = AppPreferences.memberID!!
        if (memberType == Constants.memberTypeAdmin) {

        } else {

        }
        // Listeners are attached again on each resume because the search box and button belong to
        // the activity, not to this fragment's view.
        setupSearch()
    }

    private fun findViewByID(view: View) {
        fromDateRelativeLayout = view.findViewById(R.id.fragment_tasks_from_date_rl)
        endDateRelativeLayout = view.findViewById(R.id.fragment_tasks_end_date_rl)

        fromDateTextView = view.findViewById(R.id.fragment_tasks_start_date_tv)
        endDateTextView = view.findViewById(R.id.fragment_tasks_end_date_tv)

        noResultFound = view.findViewById(R.id.tasks_no_results_found)

        loadMoreProgressBar = view.findViewById(R.id.load_more_tasks_progressbar)
        loadMoreProgressBar.visibility = View.GONE

        progressBar = view.findViewById(R.id.fragment_tasks_progressbar)
        recyclerView = view.findViewById(R.id.tasks_recyclerview)
    }


    private fun setupSearch() {
        (activity as MainActivity).searchLayout.visibility = View.VISIBLE
        searchEditText = requireActivity().findViewById(R.id.search_tv)
        searchBtn = requireActivity().findViewById(R.id.search_tv_btn)
        searchEditText.threshold = 1//will start working from first character
        searchEditText.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ -> DesignUtls.hideKeyboard(searchEditText, requireActivity()) }

        searchEditText.setOnEditorActionListener { v, actionId, _ ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                DesignUtls.hideKeyboard(searchEditText, requireActivity())
                handled = true
                isFirstRun = true

                // Only a changed query reloads. With searchText "abc", typing "abc " and pressing
                // Done trims to "abc", so it only hides the keyboard and sets isFirstRun.
                if (searchText != searchEditText.text.trim().toString()) {
                    searchText = searchEditText.text.trim().toString()
                    resetRecyclerView()
                }
            }
            handled
        }
        searchBtn.setOnClickListener {
            isFirstRun = true
            // Same rule as the Done action, except the keyboard is not hidden.
            if (searchText != searchEditText.text.trim().toString()) {
                searchText = searchEditText.text.trim().toString()
                resetRecyclerView()
            }
        }
    }

    fun showDatePickerDialog(context: Context, textview: TextView) {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        val datePickerDialog = DatePickerDialog(
                context,
                { _, selectedYear, monthOfYear, dayOfMonth ->
                    val monthName = DateFormatSymbols().months[monthOfYear]
                    val shortMonth = monthName.substring(0, 3)
                    textview.text = "$dayOfMonth $shortMonth $selectedYear"
                    // The new text is converted into the range before the list reloads, so the
                    // request already uses the chosen date.
                    calculateStartEndDate()
                    resetRecyclerView()
                },
                year,
                month,
                day
        )
        datePickerDialog.show()
    }

    private fun setupStatusSpinner(view: View) {

        val statusSpinner = view.findViewById<Spinner>(R.id.status_spinner)

        val categories = ArrayList<String>()
        // Position 0 means no filter. The other labels are sent unchanged as the Status value.
        categories.add("All Tasks")

        categories.add("Pending")
        categories.add("Doing")
        categories.add("Done")


        // Creating adapter for the status spinner
        val dataAdapter = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                categories
        )
        statusSpinner.adapter = dataAdapter
        statusSpinner.visibility = View.VISIBLE
        statusSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parentView: AdapterView<*>,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
            ) {
                if (position == 0) {
                    // A Spinner reports its initial selection of position 0 once the listener is
                    // set. currentStatus is still "" at that point, so no extra reload happens.
                    if (currentStatus != "") {
                        currentStatus = ""
                        resetRecyclerView()
                    }
                } else {

                    // The label itself becomes the filter; for example, position 2 sends
                    // Status=Doing.
                    currentStatus = parentView.getItemAtPosition(position).toString()
                    resetRecyclerView()
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {

            }
        }

    }


    internal fun setupMembersSpinner(membersList: List<Member>) {

        // Creating adapter for the members spinner
        val dataAdapter = ArrayAdapter<Member>(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                membersList
        )
        membersSpinner.adapter = dataAdapter
        membersSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parentView: AdapterView<*>,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
            ) {
                // Position 0 clears the member filter to "". The check skips a reload when the
                // filter is already "" or still the initial "0".
                if (position == 0) {
                    if (tasksMemberID != "" && tasksMemberID != "0") {
                        tasksMemberID = ""
                        resetRecyclerView()
                    }
                } else {

                    // The Member is read from selectedItem, and its id becomes the TasksMemberID
                    // sent with the next request.
                    val clickedMember = parentView.selectedItem as Member
                    tasksMemberID = clickedMember.id.toString()
                    resetRecyclerView()
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {

            }
        }


    }

    internal fun getAllTasks(searchText: String, loggedInMemberID: String, tasksMemberID: String, status: String, fromDateTime: String, toDateTime: String) {
        var tasksMemberID = tasksMemberID
        // On tab 0 the requested member is always the logged-in one, whatever the members spinner
        // held.
        if (myPagePosition == 0) {
            tasksMemberID = loggedInMemberID
        }

        progressBar.visibility = View.VISIBLE
        // LoadIndex is 0 right after resetRecyclerView, or for example 20 when 20 tasks are
        // already held, which asks the server for the tasks after those.
        val taskStartIndex = tasksList.size
        // Preferences are initialised before countryID is read into the query.
        AppPreferences.init(requireContext())

        // SearchText comes from the searchText field, URL-encoded, not from the parameter of the
        // same name. The other values are inserted as given.
        val fullPath =
                "GetAllTasksWithSearch?LoggedInMemberID=" + loggedInMemberID + "&TasksMemberID=" + tasksMemberID + "&SearchText=" + Uri.encode(this.searchText) +
                        "&Status=" + status + "&FromDate=" + fromDateTime +
                        "&ToDate=" + toDateTime +
                        "&LoadIndex=" + taskStartIndex +
                        "&CountryID=" + AppPreferences.countryID
        // Fuel prepends this base path to the relative request path. The setting lives on the
        // shared FuelManager instance, so it is set again before each request.
        FuelManager.instance.basePath = Constants.baseUrl
        // runBlocking returns only after its block, including the one-second sleep, has finished,
        // so the calling thread waits here.
        runBlocking {

            loadAllTasks(this, fullPath, taskStartIndex)
            Thread.sleep(1000)


        }


    }


    @Throws(InterruptedException::class)
    private fun getAllTaskMembers(loggedInMemberID: String) {


        progressBar.visibility = View.VISIBLE
        // The empty list is handed to loadAllTaskMembers together with the runBlocking scope.
        val membersList: MutableList<Member> = arrayListOf<Member>()
        AppPreferences.init(requireContext())
        // SearchString is left empty, so the member query is narrowed only by member ID and
        // country.
        val fullPath =
                "GetAllTasksMembers2?MemberID=" + loggedInMemberID + "&SearchString=" +
                        "&CountryID=" + AppPreferences.countryID
        FuelManager.instance.basePath = Constants.baseUrl
        runBlocking {

            loadAllTaskMembers(this, fullPath, membersList)
            Thread.sleep(1000)


        }


    }


    internal fun taskClicked(taskID: Int) {
    }

}
