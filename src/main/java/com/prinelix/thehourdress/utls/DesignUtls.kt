package com.prinelix.thehourdress.utls

import android.content.Context
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.core.view.WindowInsetsControllerCompat

class DesignUtls {

    companion object {

        fun hideKeyboard(view: View, context: Context) {
            val inputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * lightStatusBar true draws the status bar icons dark, for a light status bar; false draws
         * them light.
         */
        fun darkModeStatusBar(window: Window, lightStatusBar: Boolean) {
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = lightStatusBar
        }
    }
}
