/*
 * Shows countries as rows in a RecyclerView and marks the one whose ID matches
 * AppPreferences.countryID with a check image. A tap saves that country's ID to preferences and
 * then hands the Country to the caller. Preferences are initialised in onCreateViewHolder, and
 * onBindViewHolder relies on that.
 */
package com.prinelix.thehourdress.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.data.Country
import com.prinelix.thehourdress.utls.AppPreferences

class CountriesRVAdapter(
    private val countryList: MutableList<Country>,
    private val countryClickListener: (country: Country) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val country = countryList[position]
        val countryViewHolder = holder as CountryViewHolder
        countryViewHolder.name.text = country.name

        countryViewHolder.layout.setOnClickListener {
            // The selection is stored before the callback runs, so the callback already sees the
            // new countryID. The adapter itself does not re-bind rows here, so other rows' check
            // images change only when they are next bound.
            AppPreferences.countryID = country.ID
            countryClickListener.invoke(country)
        }

        countryViewHolder.checkImage.visibility = View.INVISIBLE

        // The check image is set on every bind in both branches. This matters because recycled
        // holders keep the visibility they had for an earlier country.
        if(AppPreferences.countryID == country.ID) {
            countryViewHolder.checkImage.visibility = View.VISIBLE
        }else{
            countryViewHolder.checkImage.visibility = View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Runs before any bind, so countryID is readable when onBindViewHolder compares IDs.
        AppPreferences.init(parent.context)
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_country, parent, false)
        return CountryViewHolder(view)
    }

    override fun getItemCount(): Int = countryList.size

    /**
     * Holds the row's name text, check image and clickable root layout from item_country.
     */
    inner class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.item_country_tv)
        val checkImage: ImageView = itemView.findViewById(R.id.item_country_tv_iv)
        val layout: ConstraintLayout = itemView.findViewById(R.id.item_country_layout)
    }
}
