/*
 * Binds a list of DressType items to tinted MaterialButtons in a RecyclerView. Colors come from
 * the resource array buttons_colors_array, which is loaded when view holders are created and
 * indexed when rows are bound. A tap reports the item's title and the color index it was given, so
 * the caller can reuse the same color.
 */
package com.prinelix.thehourdress.adapters

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.data.DressType
import com.prinelix.thehourdress.utls.Utls

class ButtonsRVAdapter(
    private val dressTypes: MutableList<DressType>,
    private val buttonClickListener: (title: String, colorPosition:Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until onCreateViewHolder runs. Binding dereferences it with !!, which depends on
     * RecyclerView creating a holder before it binds one.
     */
    private var buttonColors: IntArray? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dressType = dressTypes[position]
        val dressTypeViewHolder = holder as DressTypeViewHolder
        dressTypeViewHolder.button.text = dressType.title

        Utls.print("dressTypes", dressTypes.size.toString())

        if (dressTypes.isNotEmpty()) {
            // Colors cycle through indexes 0 to 3 of the array by position. For example, position
            // 5 gives 5 % 4 = 1, the second color.
            dressTypeViewHolder.button.backgroundTintList = ColorStateList.valueOf(buttonColors!![position % 4])
            dressTypeViewHolder.button.setOnClickListener {
                // Passes the same position % 4 index used for the tint.
                buttonClickListener.invoke(dressType.title,position % 4)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_button, parent, false)
        val holder = DressTypeViewHolder(view)
        // Reloaded from resources for every new holder. The result replaces the shared field each
        // time.
        buttonColors = parent.context.resources.getIntArray(R.array.buttons_colors_array)
        return holder
    }

    override fun getItemCount(): Int = dressTypes.size

    inner class DressTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val button: MaterialButton = itemView.findViewById(R.id.item_button_type_button)
    }
}
