/*
 * Shows a bottom sheet listing countries that are fetched page by page from the server's
 * GetAllCountries endpoint. onCreateView inflates the layout once, sets up the RecyclerView and
 * starts the first load with an empty search. getCountries appends the parsed entries to
 * countryList. CountriesRVAdapter holds that same list, so each later page only has to be
 * announced as an inserted range. isFirstRun decides whether a new adapter must be created, and
 * each answer toggles the progress bar and the empty-result text on the UI thread. Tapping a
 * country recreates the host activity and closes the sheet.
 */
package com.prinelix.thehourdress.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.adapters.CountriesRVAdapter
import com.prinelix.thehourdress.data.Country
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

class CountryDialog : BottomSheetDialogFragment() {

    /**
     * Cached root view. While it is non-null, a repeated onCreateView returns it without inflating
     * again or reloading.
     */
    private var dialogView: View? = null
    /**
     * Set to false on each error path of getCountries.
     */
    internal var isLoading = false
    private var isLastPage = false
    /**
     * Stays true until a load returns at least one country. While it is true, the next successful
     * load installs a new adapter instead of notifying a range.
     */
    internal var isFirstRun = true
    internal lateinit var recyclerView: RecyclerView
    /**
     * The adapter receives this same list, so every append here must be followed by a notification
     * to the adapter.
     */
    internal var countryList: MutableList<Country> = ArrayList()
    internal lateinit var progressBar: LinearLayout
    internal lateinit var noResultFound: TextView


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (dialogView == null) {
            dialogView = inflater.inflate(
                R.layout.dialog_country, container, false
            )

            // A transparent window background lets the inflated layout's own background show.
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressBar = dialogView!!.findViewById(R.id.progress_countries)
            noResultFound = dialogView!!.findViewById(R.id.no_result_countries)
            recyclerView = dialogView!!.findViewById(R.id.recyclerview_country)
            recyclerView.setHasFixedSize(true)
            recyclerView.setItemViewCacheSize(20)

            // Vertical list. Prefetching 20 items matches the view cache size set above.
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
            (recyclerView.layoutManager as LinearLayoutManager).isItemPrefetchEnabled = true
            (recyclerView.layoutManager as LinearLayoutManager).initialPrefetchItemCount = 20

            // Loads the first page with no search filter.
            getCountries("")
        }
        return dialogView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    internal fun countryClicked(selectedCountry: Country) {
        // Recreates the host activity, then closes the sheet.
        requireActivity().recreate()
        dismiss()
    }


    fun getCountries(searchText:String){
        progressBar.visibility = View.VISIBLE
        // The number of items already held becomes the server offset, so each call asks for the
        // next page. oldListSize captures the same value to mark where the new rows start.
        val loadIndex = countryList.size
        var countInsertedItems = 0
        val oldListSize = countryList.size
        var error = false
        // For example, with 20 countries held and an empty search, the query ends in LoadIndex=20.
        val url = "GetAllCountries?SearchString=${searchText}&Language=1&LoadIndex=$loadIndex"
        // Set on every call so the relative URL resolves against Constants.baseUrl even after
        // FuelManager.instance.reset() runs in the parse-failure path.
        FuelManager.instance.basePath = Constants.baseUrl
        Utls.print("supplier",Constants.baseUrl+url)
        runBlocking {
            async {
                url.httpGet().responseString { request, _, result ->
                    // A sheet dismissed before the answer has no activity left to update.
                    if (!isAdded) return@responseString
                    when (result) {
                        is Result.Success -> {
                            val data = result.get()
                            Utls.print("data",data)
                            // A body of "-1", ignoring surrounding whitespace, counts as an error
                            // and leaves the list unchanged; the progress bar is hidden.
                            if(data.trim() == "-1"){
                                requireActivity().runOnUiThread {
                                    isLoading = false
                                    progressBar.visibility = View.GONE
                                }
                                error = true
                            }else{
                                try {
                                    // A body that is not JSON or has no Countries array throws and
                                    // falls to the catch below. A missing ID or Title becomes an
                                    // empty string through optString.
                                    val entries = JSONObject(data).getJSONArray("Countries")
                                    for (i in 0 until entries.length()) {
                                        val entry = entries.getJSONObject(i)
                                        val id = entry.optString("ID")
                                        val title = entry.optString("Title")
                                        val country = Country(
                                            id, title, ""
                                        )
                                        // Rows are appended on the callback's thread, and the
                                        // adapter is told only afterwards, on the UI thread.
                                        countryList.add(country)
                                        countInsertedItems++

                                    }

                                    requireActivity().runOnUiThread {
                                        // The first non-empty result sets the adapter over
                                        // countryList itself, so later pages only need a range
                                        // notification. With 20 held and 15 received, positions 20
                                        // to 34 are announced.
                                        if(isFirstRun){
                                            if (countryList.size > 0){
                                                isFirstRun = false
                                            }
                                            // Clicks on a row are routed back to countryClicked.
                                            recyclerView.adapter = CountriesRVAdapter(countryList) { country: Country ->  countryClicked(country)}
                                        }else{
                                            // oldListSize and countInsertedItems describe exactly
                                            // the rows appended above, so the announced range
                                            // matches the list.
                                            recyclerView.adapter!!.notifyItemRangeInserted(oldListSize,countInsertedItems)
                                        }

                                        progressBar.visibility = View.GONE

                                        // An empty result keeps isFirstRun true, so the next
                                        // non-empty load installs a fresh adapter. Meanwhile the
                                        // empty-state text is shown.
                                        if(countryList.size == 0){
                                            isFirstRun = true
                                            recyclerView.adapter!!.notifyDataSetChanged()
                                            noResultFound.visibility = View.VISIBLE
                                        }else{
                                            noResultFound.visibility = View.GONE
                                        }
                                    }

                                } catch (ex: Exception) {
                                    requireActivity().runOnUiThread {
                                        isLoading = false
                                        progressBar.visibility = View.GONE
                                        // Resets the shared client. The base path is set again at
                                        // the next getCountries call.
                                        FuelManager.instance.reset()
                                    }
                                    error = true
                                }

                            }

                        }
                        is Result.Failure -> {
                            // A network or HTTP failure leaves the list untouched, and the
                            // exception is only logged.
                            requireActivity().runOnUiThread {
                                isLoading = false
                                progressBar.visibility = View.GONE
                            }
                            val ex = result.getException()
                            Utls.print("error", ex.toString())
                            error = true
                        }
                    }

                }
            }
        }
    }
}
