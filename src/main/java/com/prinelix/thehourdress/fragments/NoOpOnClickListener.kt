/*
 * A shared dialog click listener that ignores every click, for buttons needing a listener but no
 * action.
 */
package com.prinelix.thehourdress.fragments

import android.content.DialogInterface

object NoOpOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // This does nothing
    }
}
