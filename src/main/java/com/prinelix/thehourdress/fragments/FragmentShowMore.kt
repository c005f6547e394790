/*
 * Shows a paged list for one member, either dresses (member dresses or rental history) or
 * appointments, chosen by the section ID from the navigation arguments. onCreateView builds the
 * view once, reads the arguments, binds the activity's shared search field through searchSetup and
 * asks getDressList for the first page. getDressList sends a GET with the member, search text,
 * count of items already loaded and country. It parses the JSON answer into dressList or
 * appointmentList, then either builds a new adapter over that list or tells the current one which
 * rows were added. A scroll listener asks for the next page when the last row shows, and a search
 * clears both lists and starts again from index zero.
 */
package com.prinelix.thehourdress.fragments

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.prinelix.thehourdress.MainActivity
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.adapters.CalendarRVAdapter
import com.prinelix.thehourdress.adapters.DressRVAdapter
import com.prinelix.thehourdress.data.Appointment
import com.prinelix.thehourdress.data.Currency
import com.prinelix.thehourdress.data.Dress
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.DesignUtls
import com.prinelix.thehourdress.utls.Utls
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

class FragmentShowMore : Fragment() {

    /**
     * Holds the inflated layout so that onCreateView inflates, reads arguments and loads only on
     * its first call; later calls return this same view with its lists as they were.
     */
    private var fragmentDressView : View? = null
    /**
     * Belongs to the activity's layout, not this fragment's; searchSetup looks it up and rebinds
     * its listeners each time it runs.
     */
    private lateinit var searchEditText: AppCompatAutoCompleteTextView
    private lateinit var searchBtn: ImageView
    private var startHandler = false
    /**
     * Set before a page request is scheduled and cleared once its answer arrives. The scroll
     * listener will not start another page while it is set.
     */
    var isLoading = false
    var isLastPage = false
    /**
     * Rows parsed from each dress answer are appended here, and the adapter is then told of the
     * inserted range; the size before a request is that request's LoadIndex and the start of the
     * range.
     */
    var dressList: MutableList<Dress> = mutableListOf()
    /**
     * Same role as dressList for the appointment section, with its size giving the appointment
     * LoadIndex.
     */
    var appointmentList: MutableList<Appointment> = mutableListOf()
    /**
     * Taken from the first entry of an answer's Currency array and passed to DressRVAdapter
     * whenever one is built; null until a dress answer carries a currency.
     */
    var myCountryCurrency: Currency? = null

    private var myLastID : String = "0"
    /** Counts the requests sent, so an answer to one that a newer request replaced is dropped. */
    private var requestCount = 0
    lateinit var recyclerView: RecyclerView
    lateinit var progressBar : ProgressBar
    lateinit var loadMoreProgressBar : ProgressBar
    /**
     * Both default to "0" and are replaced by the navigation arguments when present; sectionID is
     * parsed with toInt wherever a section is chosen.
     */
    var memberID = "0"
    var sectionID = "0"
    /**
     * While true, the next successful answer replaces the adapter instead of notifying inserts; a
     * search sets it again because the lists were cleared.
     */
    var isFirstRun = true



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Only the first call does the setup below: it resets the lists and paging flags, binds
        // search, requests page one and configures the recycler view.
        if (fragmentDressView == null) {
            fragmentDressView = inflater.inflate(R.layout.fragment_show_more, container, false)
            (activity as MainActivity).searchDressesLayout.visibility = View.GONE
            (activity as MainActivity).searchLayout.visibility = View.VISIBLE
            (activity as MainActivity).appBarLayout.setExpanded(true,false)
            // Must run before searchSetup and getDressList, which use the progress bars and
            // recycler view declared lateinit.
            findViewsById(fragmentDressView!!)
            val arg = arguments
            if (arg != null) {
                val args = FragmentShowMoreArgs.fromBundle(arg)
                memberID = args.memberId
                sectionID = args.sectionId
            }

            Utls.print("sectionID",sectionID)
            dressList.clear()
            appointmentList.clear()
            myLastID = "0"
            isLastPage = false
            isLoading = false
            // Runs before the first request because getDressList is given the search field's text,
            // and searchEditText is lateinit until here.
            searchSetup()
            getDressList(sectionID,memberID,searchEditText.text.toString())
            // Caching 20 item views and prefetching 20 rows keeps recently bound rows ready while
            // pages are scrolled through.
            recyclerView.setHasFixedSize(true)
            recyclerView.setItemViewCacheSize(20)
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context,RecyclerView.VERTICAL,false)
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            layoutManager.isItemPrefetchEnabled = true
            layoutManager.initialPrefetchItemCount = 20

            // The section picks the adapter: dresses and rental history share DressRVAdapter,
            // appointments use CalendarRVAdapter, and any other section gets none here. This
            // adapter starts over the empty list and is replaced when the first answer arrives.
            if(sectionID.toInt() == Constants.itemTypeMemberDresses || sectionID.toInt() == Constants.itemTypeRentalHistory){
                recyclerView.adapter = DressRVAdapter(sectionID.toInt(),dressList,myCountryCurrency)
                { dressID: String -> dressClicked(dressID) }
            }else if(sectionID.toInt() == Constants.itemTypeMemberAppointment){
                // The three return callbacks all lead to returnedClicked; the last lambda leads to
                // checkIfDressesShouldBeSentToLaundry.
                recyclerView.adapter = CalendarRVAdapter(0,Constants.itemTypeMemberAppointment, appointmentList,
                    { dressID: String -> dressClicked(dressID) },
                    { calendarMemberID: String, calendarID: String -> calendarClicked(calendarMemberID,calendarID) },
                    { calendarID: String, agreementID: String -> returnedClicked(calendarID,agreementID) },
                    {calendarID: String, agreementID: String ->  returnedClicked(calendarID,agreementID) },
                    { calendarID: String, agreementID: String ->  returnedClicked(calendarID,agreementID) },
                    { checkIfDressesShouldBeSentToLaundry() }
                )
            }

            // Loads the next page once the last item of a full page is completely visible
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // No paging is attempted until an answer has put at least one row in either
                    // list.
                    if(dressList.size != 0 || appointmentList.size != 0){
                        when(newState){
                            RecyclerView.SCROLL_STATE_IDLE ->{
                                val lastVisiblePosition = (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                                // With 10 dresses loaded the last completely visible position must
                                // be 9, with 25 it must be 24. A list under 10 items never asks
                                // for more, and isLoading blocks a second request while one is
                                // pending. In the appointment section dressList is empty, so only
                                // the second test can pass.
                                if(!isLoading && ((lastVisiblePosition == dressList.size-1 && dressList.size >= 10) || (lastVisiblePosition == appointmentList.size-1 && appointmentList.size >= 10))){
                                    loadMoreProgressBar.visibility = View.VISIBLE
                                    isLoading = true
                                    // The request is posted one second later through a Handler on
                                    // the current thread, so the load-more spinner shows first;
                                    // the search text is read when it fires, not when scrolling
                                    // stopped.
                                    Handler().postDelayed({
                                        getDressList(
                                            sectionID,
                                            memberID,
                                            searchEditText.text.toString()
                                        )
                                    },1000)
                                }

                            }
                        }
                    }

                }
            })


        }
        return fragmentDressView
    }

    /**
     * Binds the activity's shared search field and button to this fragment. The Done key and the
     * button both clear the two lists, notify the adapter so the rows vanish at once, and set
     * isFirstRun so the next answer builds a fresh adapter. Because the lists are now empty, the
     * request they send uses LoadIndex 0 with the new text.
     */
    private fun searchSetup() {
        searchEditText = requireActivity().findViewById(R.id.search_tv)
        searchBtn = requireActivity().findViewById(R.id.search_tv_btn)
        // Suggestions appear after one typed character; picking one only hides the keyboard and
        // does not start a search.
        searchEditText.threshold = 1
        searchEditText.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ ->
            DesignUtls.hideKeyboard(searchEditText,requireActivity())
        }
        searchEditText.setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_DONE){
                DesignUtls.hideKeyboard(searchEditText,requireActivity())

                isFirstRun = true
                dressList.clear()
                appointmentList.clear()
                recyclerView.adapter?.notifyDataSetChanged()
                getDressList(sectionID,memberID,searchEditText.text.toString())
                // Returning true consumes the Done action; any other action returns false and is
                // left to default handling.
                true
            }else{
                false
            }


        }

        searchBtn.setOnClickListener {
            isFirstRun = true
            dressList.clear()
            appointmentList.clear()
            recyclerView.adapter?.notifyDataSetChanged()
            getDressList(sectionID,memberID,searchEditText.text.toString())
        }
    }

    /**
     * Must run before anything touches progressBar, recyclerView or loadMoreProgressBar, which are
     * lateinit; the load-more spinner starts hidden.
     */
    private fun findViewsById(myView: View) {
        progressBar = myView.findViewById(R.id.fragment_show_more_progress_bar)
        recyclerView = myView.findViewById(R.id.recyclerview_show_more)
        loadMoreProgressBar = myView.findViewById(R.id.fragment_show_more_load_more_pb)
        loadMoreProgressBar.visibility = View.GONE
    }

    /**
     * Shows the activity's search bar again and rebinds its listeners on every resume, since
     * onCreateView skips searchSetup when the view is reused.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).searchLayout.visibility = View.VISIBLE
        (activity as MainActivity).searchDressesLayout.visibility = View.GONE
        searchSetup()
    }

     internal fun checkIfDressesShouldBeSentToLaundry() {
    }

    internal fun returnedClicked(calendarID: String, agreementID: String) {
    }

    /**
     * Opens the dress detail destination through the nav controller of this fragment's view;
     * requireView throws if the view no longer exists.
     */
    internal fun dressClicked(dressID: String){
        val action = FragmentDressDirections.actionDressDetailsDressId(dressID)
        requireView().findNavController().navigate(action)
    }

    /**
     * Passes the appointment's member ID and calendar ID to the member detail destination.
     */
    internal fun calendarClicked(calendarMemberID: String, calendarID: String){
        val action = FragmentAppointmentsDirections.actionMemberDetailsMemberId(calendarMemberID,calendarID)
        requireView().findNavController().navigate(action)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


    }


    /**
     * Requests one page for the given section and appends it to the matching list. The LoadIndex
     * sent is the number of items already held, so each page follows on from the last. The
     * parameters shadow the fields of the same names.
     */
    fun getDressList(sectionID: String, memberID: String,searchText: String){

        // Any exception while building or starting the request, such as a sectionID that is not a
        // number, lands in the empty catch at the end and nothing more happens.
        try {
            progressBar.visibility = View.VISIBLE
            var myListSize = 0
            // Sizes are captured before the request, because the callback grows the lists and
            // still needs to know where its new rows start. The local myLastID here shadows the
            // field.
            val lastListSize = dressList.size
            val myLastID = dressList.size
            val lastListSizeAppointment = appointmentList.size
            var myLastIDAppointment = appointmentList.size
            val myRequest = ++requestCount
            var url = ""
            var jsonArrayName = ""
            // Preferences are initialised with this context before countryID is read into the URL.
            AppPreferences.init(requireContext())


            // Each section has its own endpoint and JSON array name, and the search text is
            // URL-encoded. If sectionID matches none of the three, url stays empty and neither
            // request branch below runs.
            if(sectionID.toInt() == Constants.itemTypeMemberDresses){
                url = "GetMemberDresses?MemberID=$memberID&SearchText=${Uri.encode(searchText)}&LoadIndex=$myLastID&CountryID=${AppPreferences.countryID}"
                jsonArrayName = "MemberDresses"

            }else if(sectionID.toInt() == Constants.itemTypeRentalHistory){
                url = "GetRentalHistory?MemberID=$memberID&SearchText=${Uri.encode(searchText)}&LoadIndex=$myLastID&CountryID=${AppPreferences.countryID}"
                jsonArrayName = "RentalHistory"
            }else if(sectionID.toInt() == Constants.itemTypeMemberAppointment){
                url = "GetMemberAppointments?MemberID=$memberID&SearchText=${Uri.encode(searchText)}&LoadIndex=$myLastIDAppointment&CountryID=${AppPreferences.countryID}"
                jsonArrayName = "MemberAppointments"
            }


            // basePath is set on the shared FuelManager instance, so the relative url is resolved
            // against Constants.baseUrl; the setting stays for later requests through that
            // instance.
            FuelManager.instance.basePath = Constants.baseUrl
            Utls.print("dress",Constants.baseUrl+url)

            if(sectionID.toInt() == Constants.itemTypeMemberDresses || sectionID.toInt() == Constants.itemTypeRentalHistory){
                // responseString with a handler queues the request and returns, so runBlocking
                // only waits for the request to be started; parsing happens later in the handler.
                runBlocking {
                    async {
                        url.httpGet().responseString { request, response, result ->
                            // The user went back, or a search replaced this request, before the
                            // answer came: it has nowhere to go.
                            if (activity == null || myRequest != requestCount) return@responseString

                            when(result){
                                is Result.Success ->{
                                    val data = result.get()
                                    Utls.print("data",data)
                                    // A body of "-1" counts as no results. Nothing is parsed, the
                                    // lists and adapter are left as they are and the spinners stop.
                                    if (data.trim() != "-1") {
                                        try {
                                            // Cleared before parsing, so a malformed answer does
                                            // not stop the scroll listener from asking again.
                                            isLoading = false

                                            //CountryCurrency Json
                                            if(!JSONObject(data).isNull("Currency")){
                                                val jsonArrayCurrency = JSONObject(data).getJSONArray("Currency")
                                                if(jsonArrayCurrency.length() > 0){
                                                    val myObj = jsonArrayCurrency.getJSONObject(0)
                                                    val id = myObj.optInt("ID")
                                                    val title = myObj.optString("Title")
                                                    val symbol= myObj.optString("Symbol")
                                                    val rate = myObj.optString("Rate")

                                                    myCountryCurrency = Currency(id,1,title,symbol,rate)
                                                }

                                            }

                                            // A missing array throws, and the catch below then
                                            // only hides the spinners.
                                            val jsonArray = JSONObject(data).getJSONArray(jsonArrayName)

                                            for (i in 0 until jsonArray.length()) {
                                                val jsonItem = jsonArray.getJSONObject(i)

                                                // Member dresses carry their ID in "ID" and rental
                                                // history rows in "DressID"; any other section keeps
                                                // "0".
                                                var dressID = "0"
                                                if(sectionID.toInt() == Constants.itemTypeMemberDresses){
                                                    dressID = jsonItem.optString("ID")
                                                }
                                                else if(sectionID.toInt() == Constants.itemTypeRentalHistory){
                                                    dressID = jsonItem.optString("DressID")
                                                }

                                                val dressName = jsonItem.optString("DressName")
                                                val dressImage = jsonItem.optString("DressImage")
                                                val dressDesigner= jsonItem.optString("Designer")
                                                val dressSize = jsonItem.optString("Size")
                                                val dressRetailPrice = jsonItem.optString("RetailPrice")
                                                val dressRentalPrice = jsonItem.optString("RentalPrice")
                                                val dressIsApproved = Utls.intToBoolean(jsonItem.optInt("isApproved"))
                                                val dressRentalDate = jsonItem.optString("RentalDate")
                                                val dressReturnDate= jsonItem.optString("ReturnDate")
                                                val dressCreateDate = jsonItem.optString("CreationDate")
                                                val dressCategory = jsonItem.optString("Category")
                                                val ownerShare = jsonItem.optString("OwnerShare")
                                                val dressActive = Utls.intToBoolean(jsonItem.optInt("Active"))
                                                val dressRate = jsonItem.optString("Rate")
                                                val dressCurrencySymbol = jsonItem.optString("Symbol")

                                                val myDress = Dress(dressID,"",dressName,dressImage,dressDesigner,dressSize,dressRetailPrice,dressRentalPrice,"",dressIsApproved,"",dressRentalDate,dressReturnDate,dressCreateDate,dressCategory,"",ownerShare,dressActive,dressRate,dressCurrencySymbol)


                                                dressList.add(myDress)
                                                // Counts this answer's rows, used as the length of
                                                // the inserted range.
                                                myListSize+=1

                                            }

                                            // On the first answer after creation or a search the
                                            // adapter is rebuilt, which also hands it the currency
                                            // just parsed; the adapter made in onCreateView got
                                            // whatever myCountryCurrency held then, null on first
                                            // creation. Later pages only announce their rows: with
                                            // 20 rows before and 10 added, positions 20 to 29 are
                                            // inserted.
                                            requireActivity().runOnUiThread {
                                                if(isFirstRun){
                                                    isFirstRun = false
                                                    recyclerView.adapter = DressRVAdapter(sectionID.toInt(),dressList,myCountryCurrency)
                                                    { dressID: String -> dressClicked(dressID) }

                                                }else{
                                                    recyclerView.adapter!!.notifyItemRangeInserted(lastListSize,myListSize)
                                                }
                                                loadMoreProgressBar.visibility = View.GONE
                                                progressBar.visibility = View.GONE
                                            }
                                        }catch (e: Exception){
                                            // A JSON error hides both spinners; isLoading was
                                            // already cleared at the top of the try.
                                            loadMoreProgressBar.visibility = View.GONE
                                            progressBar.visibility = View.GONE
                                        }


                                    }else{
                                        isLoading = false
                                        loadMoreProgressBar.visibility = View.GONE
                                        progressBar.visibility = View.GONE
                                    }

                                }
                                is Result.Failure ->{
                                    // A network or HTTP failure is logged and clears isLoading so
                                    // scrolling can ask again; no rows change.
                                    Utls.print("data","nodata")
                                    isLoading = false
                                    loadMoreProgressBar.visibility = View.GONE
                                    progressBar.visibility = View.GONE
                                }
                            }

                        }


                    }

                }
            }else if(sectionID.toInt() == Constants.itemTypeMemberAppointment){
                // Same request flow as the dress branch, but each answer also carries a
                // SelectedDresses array shared by all appointments on the page.
                runBlocking {
                    async {
                        url.httpGet().responseString { request, response, result ->
                            // The user went back, or a search replaced this request, before the
                            // answer came: it has nowhere to go.
                            if (activity == null || myRequest != requestCount) return@responseString

                            when(result){
                                is Result.Success ->{
                                    val data = result.get()
                                    // A body of "-1" is handled as in the dress branch: nothing is
                                    // parsed and the spinners stop.
                                    if (data.trim() != "-1") {
                                        try {
                                            isLoading = false
                                            val jsonArray = JSONObject(data).getJSONArray(jsonArrayName)
                                            // Both arrays must be present; if either is missing
                                            // the catch below only hides the spinners.
                                            val jsonArrayDresses = JSONObject(data).getJSONArray("SelectedDresses")

                                            for (i in 0 until jsonArray.length()) {
                                                val jsonItem = jsonArray.getJSONObject(i)

                                                val calendarID = jsonItem.optString("ID")
                                                val memberID = jsonItem.optString("MemberID")
                                                val memberName = jsonItem.optString("FullName")
                                                val memberMobile = jsonItem.optString("Mobile")
                                                val memberEmail = jsonItem.optString("Email")
                                                val memberAddress = jsonItem.optString("Address")
                                                val dateFrom = jsonItem.optString("DateTimeFrom")
                                                val dateTo= jsonItem.optString("DateTimeTo")
                                                val visitors = jsonItem.optInt("NumberOfVisitors")
                                                val appointmentType = jsonItem.optString("AppointmentType")
                                                val occasion = jsonItem.optString("Occasion")
                                                val createDate = jsonItem.optString("CreationDate")
                                                val isReturned = jsonItem.optInt("Returned")
                                                val myReturnedDate= jsonItem.optString("ReturnedDate")
                                                val agreementID = jsonItem.optInt("AgreementID")
                                                val dressThumbnail = jsonItem.optString("Thumbnail")
                                                val dressesCount = jsonItem.optInt("dressesCount")
                                                val sentToLaundryInt = jsonItem.optInt("SendToLaundry")
                                                val laundryDate = jsonItem.optString("LaundrySendDate")
                                                val laundryReturnDate = jsonItem.optString("LaundryReturnDate")
                                                val isFinalPayment = jsonItem.optInt("isFinalPayment")
                                                // The selected-dresses slot is null here and filled
                                                // after the matching loop below.
                                                val myAppointment = Appointment(calendarID,memberID,memberName,memberMobile,memberEmail,memberAddress,dateFrom,dateTo,visitors,appointmentType,occasion,createDate,null,isReturned,myReturnedDate,agreementID,dressThumbnail,dressesCount,sentToLaundryInt,laundryDate,laundryReturnDate,isFinalPayment)
                                                val mySelectedDressList = mutableListOf<Dress>()
                                                // Every selected dress is checked against every
                                                // appointment, keeping those whose CalendarID equals
                                                // this appointment's ID; appointments 7 and 8 with
                                                // dresses for 7, 7 and 8 get two and one.
                                                for (y in 0 until jsonArrayDresses.length()) {
                                                    val jsonItemDress = jsonArrayDresses.getJSONObject(y)
                                                    val dressID = jsonItemDress.optString("DressID")
                                                    val calendarID = jsonItemDress.optString("CalendarID")
                                                    val dressImage = jsonItemDress.optString("DressImage")
                                                    if(myAppointment.calendarID == calendarID){
                                                        val ownerShare = jsonItem.optString("OwnerShare")
                                                        val dressRate = jsonItem.optString("Rate")
                                                        val myDress = Dress(dressID,calendarID,"",dressImage,"","","","","",false,"","","","","","",ownerShare,true,dressRate)
                                                        mySelectedDressList.add(myDress)
                                                    }


                                                }
                                                myAppointment.selectedDresses = mySelectedDressList

                                                appointmentList.add(myAppointment)
                                                myListSize+=1

                                            }

                                            // First answer after creation or a search builds a new
                                            // CalendarRVAdapter with the same callbacks as in
                                            // onCreateView; later pages announce rows starting at
                                            // the appointment count taken before the request.
                                            requireActivity().runOnUiThread {
                                                if(isFirstRun){
                                                    isFirstRun = false
                                                    recyclerView.adapter = CalendarRVAdapter(0,Constants.itemTypeMemberAppointment, appointmentList,
                                                        { dressID: String -> dressClicked(dressID) },
                                                        { calendarMemberID: String, calendarID: String -> calendarClicked(calendarMemberID,calendarID) },
                                                        { calendarID: String, agreementID: String -> returnedClicked(calendarID,agreementID) },
                                                        {calendarID: String, agreementID: String ->  returnedClicked(calendarID,agreementID) },
                                                        { calendarID: String, agreementID: String ->  returnedClicked(calendarID,agreementID) },
                                                        { checkIfDressesShouldBeSentToLaundry() }
                                                    )

                                                }else{
                                                    recyclerView.adapter!!.notifyItemRangeInserted(lastListSizeAppointment,myListSize)
                                                }
                                                loadMoreProgressBar.visibility = View.GONE
                                                progressBar.visibility = View.GONE
                                            }
                                        }catch (e: Exception){
                                            // Parse errors hide both progress bars on the UI
                                            // thread. isLoading was already cleared above.
                                            requireActivity().runOnUiThread {
                                                loadMoreProgressBar.visibility = View.GONE
                                                progressBar.visibility = View.GONE
                                            }
                                        }


                                    }else{
                                        requireActivity().runOnUiThread {
                                            isLoading = false
                                            loadMoreProgressBar.visibility = View.GONE
                                            progressBar.visibility = View.GONE
                                        }
                                    }

                                }
                                is Result.Failure ->{
                                    // Failures clear isLoading and hide both spinners, then the
                                    // exception is logged.
                                    requireActivity().runOnUiThread {
                                        isLoading = false
                                        loadMoreProgressBar.visibility = View.GONE
                                        progressBar.visibility = View.GONE
                                    }
                                    val ex = result.getException()
                                    Utls.print("error",ex.toString())
                                }
                            }

                        }


                    }

                }
            }
        }catch (e: Exception){

        }



    }


}
