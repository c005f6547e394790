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
    private val supplierList: MutableList<Country>,
    private val supplierClickListener: (supplier: Country) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The row whose ID matches the stored countryID shows the check image.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val supplier = supplierList[position]
        val supplierViewHolder = holder as SupplierViewHolder
        supplierViewHolder.name.text = supplier.name

        supplierViewHolder.layout.setOnClickListener {
            // Stored before the listener runs, so the listener can already read the new selection.
            AppPreferences.countryID = supplier.ID
            supplierClickListener.invoke(supplier)
        }

        supplierViewHolder.checkbox.visibility = View.INVISIBLE

        // Both branches are set because holders are reused. INVISIBLE keeps the image's space in
        // the row.
        if(AppPreferences.countryID == supplier.ID) {
            supplierViewHolder.checkbox.visibility = View.VISIBLE
        }else{
            supplierViewHolder.checkbox.visibility = View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // AppPreferences must be initialised before onBindViewHolder reads countryID.
        AppPreferences.init(parent.context)
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_country, parent, false)
        return SupplierViewHolder(view)
    }

    override fun getItemCount(): Int = supplierList.size

    inner class SupplierViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.item_country_tv)
        val checkbox: ImageView = itemView.findViewById(R.id.item_country_tv_iv)
        val layout: ConstraintLayout = itemView.findViewById(R.id.item_country_layout)
    }
}
