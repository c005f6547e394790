/*
 * Lists members as supplier rows showing the name, the formatted creation date and the mobile
 * number, and reports the tapped member's id through the click callback.
 */
package com.prinelix.thehourdress.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.data.Member
import com.prinelix.thehourdress.utls.Utls

class SuppliersRVAdapter(private val supplierList: List<Member>, private val supplierClickListener: (id: String) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return supplierList.size
    }
    /**
     * The cast holds because onCreateViewHolder only ever creates SupplierViewHolder, whatever
     * viewType is passed.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val supplier = supplierList[position]
        (holder as SupplierViewHolder).name.text = supplier.name
        holder.date.text = Utls.getDateFromDateTime(supplier.creationDate)
        holder.mobile.text = supplier.mobile
        // The listener is replaced on each bind, so a recycled row reports the id of the member it
        // currently shows rather than one it showed earlier.
        holder.layout.setOnClickListener {
            supplierClickListener(supplier.id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_suppliers, parent, false)
        return SupplierViewHolder(view)
    }

    inner class SupplierViewHolder (itemView: View):RecyclerView.ViewHolder(itemView){
        val name: TextView = itemView.findViewById(R.id.item_supplier_name_tv)
        val date: TextView = itemView.findViewById(R.id.item_supplier_date_tv)
        val mobile: TextView = itemView.findViewById(R.id.item_supplier_mobile_tv)
        val layout: LinearLayout = itemView.findViewById(R.id.item_suppliers_layout)
    }

}
