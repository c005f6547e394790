/*
 * Shows a supplier list to admin users and loads it page by page from the GetSuppliers endpoint,
 * filtered by search text and country. The endpoint's LoadIndex is the current supplierList size,
 * so each request asks for the rows after those already held. The root view is inflated once and
 * kept, so going back to the fragment reuses the list and adapter. Each search clears supplierList
 * and sets isFirstRun, which tells SupplierListResponseHandler to install a new adapter instead of
 * reporting inserted rows. getSupplierList hands the fragment, endpoint and counters to a
 * SupplierListLoader run under runBlocking, and the handler writes results back into the
 * fragment's fields.
 */
package com.prinelix.thehourdress.fragments

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.core.FuelManager
import com.prinelix.thehourdress.MainActivity
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.data.Member
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.DesignUtls
import com.prinelix.thehourdress.utls.Utls

import kotlinx.coroutines.runBlocking

class FragmentSuppliers : Fragment() {
    /**
     * Cached root view; once set, onCreateView returns it without finding views or loading again.
     */
    private var myFragmentView: View? = null
    /**
     * Stays "0" unless navigation arguments supply a member id.
     */
    private var memberID = "0"
    lateinit var recyclerView: RecyclerView
    var isLoading = false
    var isLastPage = false
    lateinit var progressBar: ProgressBar
    lateinit var loadMoreProgressBar: LinearLayout
    lateinit var noResultFound: TextView
    /**
     * True means the next successful response replaces the adapter; false means it only notifies a
     * range insert.
     */
    var isFirstRun = true
    lateinit var searchEditText: AppCompatAutoCompleteTextView
    private lateinit var searchBtn: ImageView
    /**
     * The adapter holds this same list instance, and the response handler appends to it.
     */
    var supplierList = mutableListOf<Member>()

    override fun onResume() {
        super.onResume()
        // Non-admins are sent to the members screen, but the rest of onResume still runs.
        if ((activity as MainActivity).memberType != Constants.memberTypeAdmin) {
            Toast.makeText(requireActivity(), "You're not allowed to view this page", Toast.LENGTH_LONG)
                .show()
            requireView().findNavController().navigate(R.id.members)

        }
        // The search views belong to the activity, so their listeners are bound again on each
        // resume to point at this fragment.
        searchSetup()
        isFirstRun = true
    }

    override fun onDetach() {
        super.onDetach()
        Log.e("detach", "suppliwe")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Only the first call builds the view and starts the initial load.
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.fragment_suppliers, container, false)
            if (arguments != null) {
                val args = FragmentMemberDetailsArgs.fromBundle(arguments!!)
                memberID = args.memberId
            }
            loadMoreProgressBar =
                myFragmentView!!.findViewById(R.id.load_more_suppliers)
            recyclerView =
                myFragmentView!!.findViewById(R.id.suppliers_recyclerview)
            progressBar = myFragmentView!!.findViewById(R.id.fragment_suppliers_progressbar)
            noResultFound =
                myFragmentView!!.findViewById(R.id.fragment_suppliers_no_results_found)
            noResultFound.visibility = View.GONE
            searchSetup()
            isLoading = false
            isFirstRun = true


            recyclerView.setHasFixedSize(true)
            recyclerView.setItemViewCacheSize(20)
            recyclerView.layoutManager = LinearLayoutManager(
                recyclerView.context, LinearLayoutManager.VERTICAL, false
            )
            (recyclerView.layoutManager as LinearLayoutManager).isItemPrefetchEnabled = true
            (recyclerView.layoutManager as LinearLayoutManager).initialPrefetchItemCount =
                20


            // First page: empty search text and LoadIndex 0.
            getSupplierList("")

            recyclerView.addOnScrollListener(SuppliersScrollListener(this))

        }
        return myFragmentView
    }

    private fun searchSetup() {
        // Looked up in the activity layout, so this needs an attached activity that has these ids.
        searchEditText = requireActivity().findViewById(R.id.search_tv)
        searchBtn = requireActivity().findViewById(R.id.search_tv_btn)


        searchBtn.setOnClickListener {
            isFirstRun = true
            // Clearing makes the next LoadIndex 0, so a new search starts from the first page.
            supplierList.clear()
            getSupplierList(searchEditText.text.toString())
        }
        searchEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                DesignUtls.hideKeyboard(searchEditText, requireActivity())
                isFirstRun = true
                supplierList.clear()
                getSupplierList(searchEditText.text.toString())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

    }

    fun supplierClicked(supplierID: String) {
        val action =
            FragmentAppointmentsDirections.actionSupplierMemberId(supplierID)
        requireView().findNavController().navigate(
            action
        )
    }


    fun getSupplierList(searchText: String) {

        progressBar.visibility = View.VISIBLE
        // For example, with 20 suppliers loaded the request uses LoadIndex=20 to get the next
        // page.
        val listSizeBeforeLoading = supplierList.size
        var countInsertedItems = 0
        val oldListSize = supplierList.size
        var isError = false
        // Must run before AppPreferences.countryID is read in the endpoint.
        AppPreferences.init(requireContext())
        val endPoint =
            "GetSuppliers?SearchText=${Uri.encode(searchText)}&LoadIndex=$listSizeBeforeLoading&CountryID=${AppPreferences.countryID}"
        // Fuel resolves the relative endpoint against this base path.
        FuelManager.instance.basePath = Constants.baseUrl

        Utls.print("suupplier", Constants.baseUrl + endPoint)
        // Blocks the calling thread until the loader block finishes; isError and
        // countInsertedItems are passed by value, so the handler's updates go to the loader's
        // fields and leave these locals unchanged.
        runBlocking(
            block = SupplierListLoader(
                this@FragmentSuppliers,
                endPoint,
                isError,
                countInsertedItems,
                oldListSize
            )
        )
    }

}
