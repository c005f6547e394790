package com.prinelix.thehourdress

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test

class DressesTest : AppTest() {
    private lateinit var main: MainActivity
    private val nav get() = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    private fun settle() = repeat(2) {
        idle()
        main.window.decorView.apply { measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY)); layout(0, 0, 320, 470) }
    }

    private fun grid() = main.findViewById<RecyclerView>(R.id.fragment_dress_recyclerview)
    private fun cells() = grid().let { g -> (0 until g.childCount).map { g.getChildAt(it) }.map { c ->
        listOf(R.id.item_dress_dressname_tv, R.id.item_dress_ref_tv, R.id.item_dress_status_tv, R.id.item_dress_price_tv, R.id.item_share_price_tv)
            .joinToString("|") { c.findViewById<TextView>(it).text } } }

    @Test
    fun explore() {
        storeMember("1", "THD")
        main = launchMain().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.dresses
        waitUntil("grid") { settle(); grid()?.adapter?.itemCount ?: 0 > 0 }
        settle()
        println("DEST " + nav.currentDestination?.label + " count " + grid().adapter!!.itemCount + " search " + main.searchDressesLayout.visibility + " " + main.searchLayout.visibility)
        println("CELLS " + cells())
        println("SPAN " + (grid().layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanCount)
    }
}
