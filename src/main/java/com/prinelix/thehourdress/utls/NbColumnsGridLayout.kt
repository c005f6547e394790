package com.prinelix.thehourdress.utls

import android.content.Context
import android.util.DisplayMetrics
import android.view.View

class NbColumnsGridLayout(context: Context, itemLayout: Int) {
    private val width: Int
    private val height: Int
    private var remaining: Int = 0
    private val displayMetrics: DisplayMetrics


    init {
        // we need an instance of the item's layout
        val view = View.inflate(context, itemLayout, null)
        // Zero specs are unspecified, so the item measures at its natural size.
        view.measure(0, 0)
        // Each column gets 1.6 times the item's width.
        width = (view.measuredWidth * 1.6).toInt()
        height = view.measuredHeight
        displayMetrics = context.resources.displayMetrics
    }

    fun calculateNoOfColumns(): Int {
        var columns = displayMetrics.widthPixels / width
        remaining = displayMetrics.widthPixels - columns * width

        // this part decides whether the grid can take one more column or not
        // adding a check to disallow very short column space, keeping at least one column
        if (columns > 1 && remaining / (2 * columns) < 15) {
            columns--
            remaining = displayMetrics.widthPixels - columns * width
        }

        return columns
    }

    // with the given number of columns, spread them equally
    // this is the spacing for left and right of each cell
    fun calculateSpacing(): Int {
        // Called again to refresh remaining before it is used.
        val columns = calculateNoOfColumns()
        return remaining / (2 * columns)
    }}
