package com.prinelix.thehourdress.fragments

import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.prinelix.thehourdress.adapters.ButtonsRVAdapter
import com.prinelix.thehourdress.data.DressType
import com.prinelix.thehourdress.utls.Utls
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

class FragmentDressDetails: Fragment() {
    /**
     * A listener with no action, for dialog buttons that need one but should do nothing beyond
     * dismissing.
     */
    object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
        }
    }

    val calendarTypes = arrayListOf<DressType>()

    private fun GetAllCalendarTypes(url: String) {
        GlobalScope.launch {
            val task = async {
                url.httpGet().
                    responseString {request, response, result ->
                        when (result) {
                            is Result.Success -> {
                                val data = result.get()
                                // A body of "-1" after trimming means no types, and the whole
                                // branch is skipped. Surrounding whitespace or a trailing newline
                                // is tolerated.
                                if(data.trim() != "-1"){
                                    try{
                                        Utls.print("data", data)
                                        val array = JSONObject(data).getJSONArray("CalendarTypes")
                                        val size = array.length()
                                        for(i in 0 until size){
                                            val jsonDress = array.getJSONObject(i)
                                            // optString returns an empty string when
                                            // "CalendarType" is absent, so such an entry is still
                                            // added with an empty name.
                                            val calendarType = jsonDress.optString("CalendarType")
                                            val dressType = DressType(calendarType)
                                            // Entries are appended and calendarTypes is never
                                            // cleared here, so each call adds to what earlier
                                            // calls loaded.
                                            calendarTypes.add(dressType)
                                        }

                                        // requireActivity throws IllegalStateException if the
                                        // fragment is no longer attached when the response
                                        // arrives.
                                        requireActivity().runOnUiThread {
                                            // A new adapter is built over the whole list each
                                            // time. Clicks pass the type name and its position to
                                            // calendarTypeClicked.
                                            recyclerViewTypes.adapter = ButtonsRVAdapter(calendarTypes,
                                                    clicked = {calendarType: String, position: Int -> calendarTypeClicked(calendarType, position)})
                                            progressBar.visibility = View.GONE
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

    private fun CalendarLaundry(url: String) {
        val httpAsync = url.httpGet().
            responseString {request, response, result ->
                when(result){
                    is Result.Success -> {
                        val data = result.get()
                        Utls.print("data", data)
                        // Only a trimmed body of exactly "1" counts as success. Every other body
                        // goes to the error branch.
                        if(data.trim() == "1"){
                            requireActivity().runOnUiThread {
                                loadMoreProgressBar.visibility = View.GONE
                                progressBar.visibility = View.GONE
                                Toast.makeText(requireActivity(), "Successful", Toast.LENGTH_LONG).show()
                            }
                        }else{ //error occur trying to update calendar info
                            requireActivity().runOnUiThread {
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
