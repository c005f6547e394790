/*
 * Shows dresses in a grid and pages through them from the GetMemberDresses service, appending each
 * page to dressList and restarting from offset 0 when a search is run. getDressList, the scroll
 * listener and searchDresses share isLoading, isLastPage and dressList. The list size is the next
 * LoadIndex, isLoading blocks overlapping page requests, and an empty page sets isLastPage. The
 * first page creates the adapter around dressList; later pages only report the inserted range. The
 * currency menu toggle and onResume redraw the cells so prices follow the saved preference.
 */
package com.prinelix.thehourdress.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.prinelix.thehourdress.MainActivity
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.adapters.DressRVAdapter
import com.prinelix.thehourdress.data.Currency
import com.prinelix.thehourdress.data.Dress
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.DesignUtls
import com.prinelix.thehourdress.utls.NbColumnsGridLayout
import com.prinelix.thehourdress.utls.Utls
import org.json.JSONObject

/**
 * Grid of dresses, loaded page by page and filtered by the dress search field of the activity.
 * Admins see every member's dresses, other members only their own.
 */
class FragmentDress : Fragment() {

    /**
     * Cached root view; the setup in onCreateView runs once, so a returning fragment keeps its
     * list and scroll listener instead of reloading.
     */
    private var myFragmentView: View? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var loadMoreProgressBar: ProgressBar
    private lateinit var noResultFound: TextView
    private lateinit var searchEditText: EditText
    private lateinit var searchBtn: ImageView
    private var memberID = "0"
    private var memberType = ""
    /**
     * True from the start of a request until its reply arrives; the scroll listener won't ask for
     * another page meanwhile.
     */
    private var isLoading = false
    private var isLastPage = false
    /**
     * The same instance is handed to the adapter, so it is changed in place rather than
     * reassigned.
     */
    private var dressList: MutableList<Dress> = mutableListOf()
    /**
     * Filled from the first Currency entry of a reply, if any; the adapter only gets the value
     * held when the first page arrives.
     */
    private var myCountryCurrency: Currency? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so the admin's currency toggle reaches onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.fragment_dress, container, false)
            // Member ID and type are read once, when the view is first built, and decide whose
            // dresses are requested.
            memberID = (activity as MainActivity).memberID
            memberType = (activity as MainActivity).memberType

            recyclerView = myFragmentView!!.findViewById(R.id.fragment_dress_recyclerview)
            progressBar = myFragmentView!!.findViewById(R.id.fragment_dress_progressbar)
            loadMoreProgressBar = myFragmentView!!.findViewById(R.id.fragment_dress_load_more_pb)
            noResultFound = myFragmentView!!.findViewById(R.id.fragment_dress_no_results_found)
            loadMoreProgressBar.visibility = View.GONE
            noResultFound.visibility = View.GONE
            searchSetup()

            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = GridLayoutManager(
                recyclerView.context,
                NbColumnsGridLayout(requireActivity(), R.layout.item_dress).calculateNoOfColumns()
            )
            getDressList()

            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as GridLayoutManager
                    // dy > 0 ignores upward scrolls and the zero-distance calls after layout; a
                    // page is asked for only when the last dress is visible.
                    if (dy > 0 && !isLoading && !isLastPage &&
                        layoutManager.findLastVisibleItemPosition() == dressList.size - 1
                    ) {
                        // isLoading is set inside getDressList, which also shows the main progress
                        // bar.
                        loadMoreProgressBar.visibility = View.VISIBLE
                        getDressList()
                    }
                }
            })
        }
        return myFragmentView
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).searchLayout.visibility = View.GONE
        (activity as MainActivity).searchDressesLayout.visibility = View.VISIBLE
        // Back from dress details the cells are drawn again, with the currency chosen there.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_currency) {
            // The menu item is checkable; flipping its state here is what decides the stored
            // choice.
            item.isChecked = !item.isChecked
            AppPreferences.init(requireContext())
            AppPreferences.currencyInUSD = item.isChecked
            // The adapter reads the preference when it binds, so a redraw shows the new prices.
            recyclerView.adapter?.notifyDataSetChanged()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun searchSetup() {
        searchEditText = requireActivity().findViewById(R.id.search_dresses_edit_text)
        searchBtn = requireActivity().findViewById(R.id.search_dresses_button)
        searchBtn.setOnClickListener { searchDresses() }
        searchEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                DesignUtls.hideKeyboard(searchEditText, requireActivity())
                searchDresses()
                true
            } else {
                false
            }
        }
    }

    /**
     * Emptying the list restarts paging at LoadIndex 0 for the new search text.
     */
    private fun searchDresses() {
        // Cleared in place because the adapter holds this same list; the notify keeps the grid
        // from showing removed rows.
        dressList.clear()
        // A finished earlier search must not stop paging for the new text.
        isLastPage = false
        recyclerView.adapter?.notifyDataSetChanged()
        getDressList()
    }

    private fun dressClicked(dressID: String) {
        requireView().findNavController()
            .navigate(FragmentDressDirections.actionDressDetailsDressId(dressID))
    }

    /**
     * Requests the page after the dresses already loaded and appends it.
     */
    private fun getDressList() {
        // Set first so the scroll listener can't start a second request for the same offset.
        isLoading = true
        progressBar.visibility = View.VISIBLE
        // The number of dresses already held is the LoadIndex; e.g. with 20 loaded the request
        // asks from index 20, and addDresses appends after them.
        val oldListSize = dressList.size
        val dressesMemberID = if (memberType == Constants.memberTypeAdmin) "" else memberID
        // Uri.encode escapes spaces and other reserved characters so the search text stays a
        // single query value.
        val searchText = searchEditText.text.trim().toString()
        AppPreferences.init(requireContext())
        val url =
            "GetMemberDresses?MemberID=$dressesMemberID&SearchText=${Uri.encode(searchText)}&LoadIndex=$oldListSize&CountryID=${AppPreferences.countryID}"
        // The URL above is relative; setting basePath makes Fuel prepend the service root.
        FuelManager.instance.basePath = Constants.baseUrl
        Utls.print("dress", Constants.baseUrl + url)

        // Fuel runs the request in the background and calls back with the body as a string.
        url.httpGet().responseString { _, _, result ->
            // The request does not hold the screen, so the user may have left it meanwhile.
            if (!isAdded) return@responseString
            // All state and view changes from the reply run on the main thread.
            requireActivity().runOnUiThread {
                // Cleared on success and failure alike, so a failed page can be asked for again by
                // scrolling.
                isLoading = false
                progressBar.visibility = View.GONE
                loadMoreProgressBar.visibility = View.GONE
                result.fold({ data ->
                    Utls.print("data", data)
                    // A "-1" body adds nothing, and the no-result check below still runs.
                    if (data.trim() != "-1") {
                        try {
                            addDresses(JSONObject(data), oldListSize)
                        } catch (e: Exception) {
                            // Errors are only logged; the spinners were already hidden above.
                            Utls.print("error", e.toString())
                        }
                    }
                }, {
                    Utls.print("error", it.toString())
                })
                // Evaluated after every reply, failed or not, so an empty grid shows the message.
                noResultFound.visibility = if (dressList.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    private fun addDresses(jsonObject: JSONObject, oldListSize: Int) {
        // optJSONArray returns null when the key is absent, so replies without currency keep the
        // earlier value.
        val jsonArrayCurrency = jsonObject.optJSONArray("Currency")
        if (jsonArrayCurrency != null && jsonArrayCurrency.length() > 0) {
            val myObj = jsonArrayCurrency.getJSONObject(0)
            myCountryCurrency = Currency(
                myObj.optInt("ID"), 1, myObj.optString("Title"),
                myObj.optString("Symbol"), myObj.optString("Rate")
            )
        }

        // getJSONArray throws when MemberDresses is missing, before anything is added, so the list
        // keeps its previous content.
        val jsonArray = jsonObject.getJSONArray("MemberDresses")
        for (i in 0 until jsonArray.length()) {
            val jsonItem = jsonArray.getJSONObject(i)
            dressList.add(
                Dress(
                    jsonItem.optString("ID"), "", jsonItem.optString("DressName"),
                    jsonItem.optString("DressImage"), jsonItem.optString("Designer"),
                    jsonItem.optString("Size"), jsonItem.optString("RetailPrice"),
                    jsonItem.optString("RentalPrice"), jsonItem.optString("Status"),
                    Utls.intToBoolean(jsonItem.optInt("isApproved")), "",
                    jsonItem.optString("RentalDate"), jsonItem.optString("ReturnDate"),
                    jsonItem.optString("CreationDate"), jsonItem.optString("Category"), "",
                    jsonItem.optString("OwnerShare"),
                    Utls.intToBoolean(jsonItem.optInt("Active")),
                    jsonItem.optString("Rate"), jsonItem.optString("Symbol")
                )
            )
        }
        // An empty page means every dress has been loaded.
        if (jsonArray.length() == 0) isLastPage = true

        // oldListSize 0 means a fresh list, from the first load or a new search, so a new adapter
        // wraps dressList; otherwise only the new rows are announced, e.g. 20 old and 10 new gives
        // notifyItemRangeInserted(20, 10).
        if (oldListSize == 0) {
            recyclerView.adapter =
                DressRVAdapter(Constants.itemTypeDressGrid, dressList, myCountryCurrency)
                { dressID: String -> dressClicked(dressID) }
        } else {
            recyclerView.adapter!!.notifyItemRangeInserted(oldListSize, jsonArray.length())
        }
    }
}
