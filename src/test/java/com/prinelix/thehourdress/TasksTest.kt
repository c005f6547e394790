package com.prinelix.thehourdress

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prinelix.thehourdress.fragments.FragmentTasks
import org.junit.Assert.assertEquals
import org.junit.Test

class TasksTest : AppTest() {
    private lateinit var main: MainActivity

    private fun settle() = repeat(3) {
        idle()
        main.window.decorView.apply { measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY)); layout(0, 0, 480, 1600) }
    }

    private fun page(i: Int) = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!.childFragmentManager.findFragmentByTag("f$i") as FragmentTasks?

    private fun titles(f: FragmentTasks) = (0 until f.recyclerView.childCount).map { f.recyclerView.getChildAt(it).findViewById<TextView>(R.id.item_tasks_title).text.toString() }

    @Test
    fun explore() {
        storeMember("1", "THD")
        main = launchMain().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tasks
        waitUntil("page 0") { settle(); page(0)?.tasksList?.isNotEmpty() == true }
        settle()
        println("TABS " + main.tabLayout.tabCount + " " + main.tabLayout.visibility + " " + titles(page(0)!!))
        main.tabLayout.getTabAt(1)!!.select()
        waitUntil("page 1") { settle(); page(1)?.tasksList?.isNotEmpty() == true }
        settle()
        println("ALL " + titles(page(1)!!) + " spinner " + page(1)!!.membersSpinner.adapter?.count)
    }
}
