/*
 * Shows a paged list of a supplier's payments for one date, and only admins and suppliers may see
 * it. onCreateView builds the view once. It reads the date, member and currency from the
 * navigation arguments and preferences, sets up the RecyclerView and asks for the first page.
 * getSupplierList sends an offset-based request through sendSupplierListRequest, and the task
 * runnables in this package then update the fragment's list, progress views and flags.
 * supplierList, isLoading, isFirstRun and the views are shared with those runnables, so none of
 * them are private.
 */
package com.prinelix.thehourdress.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.prinelix.thehourdress.data.SupplierPaymentsByDate
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking

class FragmentSuppliersPaymentsByDate : Fragment() {

    lateinit var searchEditText: AppCompatAutoCompleteTextView
    private var searchBtn: ImageView? = null

    private var memberID = "0"
    private var userLoggedInID = "0"
    private var userType = ""
    private var dateString = ""
    private var currencyID = ""

    lateinit var loadMoreProgressBar: LinearLayout
    lateinit var recyclerView: RecyclerView
    lateinit var progressBar: ProgressBar
    lateinit var noResultFound: TextView

    internal var isLastPage = false
    internal var isLoading = false
    /**
     * While true, the next update step installs a new adapter instead of notifying inserted rows.
     */
    internal var isFirstRun = true

    /**
     * The same list object is handed to the adapter, so rows appended here appear once the update
     * step notifies the inserted range.
     */
    internal var supplierList: MutableList<SupplierPaymentsByDate> = ArrayList()

    override fun onResume() {
        super.onResume()
        searchEditText = requireActivity().findViewById(R.id.search_tv)
        (activity as MainActivity).searchLayout.visibility = View.GONE
        (activity as MainActivity).searchDressesLayout.visibility = View.GONE
        // Any user who is neither an admin nor a supplier is shown a toast and sent to the
        // members screen.
        if ((activity as MainActivity).memberType != Constants.memberTypeAdmin && (activity as MainActivity).memberType != Constants.memberTypeSupplier) {
                Toast.makeText(
                    requireActivity(),
                    "You're not allowed to view this page",
                    Toast.LENGTH_LONG
                ).show()
                requireView().findNavController().navigate(R.id.members)
        }
        // Makes the next update step rebuild the adapter after the fragment comes back to the
        // foreground.
        isFirstRun = true
    }

    override fun onDetach() {
        super.onDetach()
        Log.e("detach", "suppliwe")
    }

    /**
     * Kept across onCreateView calls, so returning to this fragment reuses the same view, adapter
     * and rows and skips all of the setup below.
     */
    private var myFragmentView: View? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (myFragmentView == null) {
            myFragmentView =
                inflater.inflate(R.layout.fragment_suppliers_payments_by_date, container, false)
            // Inflate the layout for this fragment

            arguments?.let {
                val safeArgs = FragmentSuppliersPaymentsByDateArgs.fromBundle(it)
                dateString = safeArgs.paymentDate
                memberID = safeArgs.memberId
                currencyID = safeArgs.currencyId
            }
            AppPreferences.init(requireActivity())
            AppPreferences.memberID?.let { userLoggedInID = it }
            AppPreferences.memberType?.let { userType = it }
            // A supplier always sees their own payments, whatever memberId the navigation
            // arguments carried.
            if (userType == Constants.memberTypeSupplier)
                memberID = userLoggedInID
            searchEditText = requireActivity().findViewById(R.id.search_tv)
            loadMoreProgressBar = myFragmentView!!.findViewById(R.id.load_more_suppliers_by_date)
            recyclerView = myFragmentView!!.findViewById(R.id.suppliers_by_date_recyclerview)
            progressBar = myFragmentView!!.findViewById(R.id.suppliers_by_date_progressbar)
            noResultFound = myFragmentView!!.findViewById(R.id.suppliers_by_date_no_results_found)
            noResultFound.visibility = View.GONE
            isLoading = false
            isFirstRun = true
            (activity as MainActivity).searchLayout.visibility = View.GONE
            (activity as MainActivity).searchDressesLayout.visibility = View.GONE
            // Up to 20 off-screen row views are kept in the cache, and 20 rows are prefetched when
            // the list first lays out.
            recyclerView.setHasFixedSize(true)
            recyclerView.setItemViewCacheSize(20)
            recyclerView.layoutManager = LinearLayoutManager(
                recyclerView.context,
                LinearLayoutManager.VERTICAL, false
            )
            (recyclerView.layoutManager as LinearLayoutManager).isItemPrefetchEnabled = true
            (recyclerView.layoutManager as LinearLayoutManager).initialPrefetchItemCount =
                20
            // The first page is requested here with an empty list, so its offset is 0.
            getSupplierList("")
            // Added inside the one-time setup, so a reused view never gets a second scroll
            // listener.
            recyclerView.addOnScrollListener(SuppliersPaymentsByDateScrollListener(this))
        }
        return myFragmentView
    }

    fun getSupplierList(searchText: String) {
        progressBar.visibility = View.VISIBLE
        // The offset is the count of rows already held, so with 20 rows loaded the request sends
        // LoadIndex=20.
        var loadIndex = supplierList.size
        // Number of rows added by this request, filled in when the response arrives
        val countInsertedItems = Ref.IntRef()
        countInsertedItems.element = 0
        // Size before the request. The update step notifies inserts starting at this position, for
        // example position 20 when 20 rows were already shown.
        var oldListSize = supplierList.size
        val isActive = Ref.BooleanRef()
        isActive.element = false
        AppPreferences.init(requireContext())
        val url =
            "GetSupplierPaymentsByDate?MemberID=" + memberID + "&DateString=" + dateString + "&LoadIndex=" + loadIndex + "&CountryID=" + AppPreferences.countryID + "&CurrencyID=" + currencyID
        // Set on each call because the url is relative and the reset step resets the shared
        // FuelManager.
        FuelManager.instance.basePath = Constants.baseUrl
        Utls.print("suupplier", Constants.baseUrl + url)
        // runBlocking keeps the calling thread waiting until the work inside
        // sendSupplierListRequest returns.
        runBlocking { sendSupplierListRequest(this@FragmentSuppliersPaymentsByDate, url, isActive, countInsertedItems, oldListSize) }
    }

    /**
     * Passed to the adapter as its row click callback by the update step.
     */
    internal fun supplierClicked(dressID: String) {
    }

}
