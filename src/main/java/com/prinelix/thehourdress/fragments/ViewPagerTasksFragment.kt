/*
 * Shows a two-tab pager of tasks inside MainActivity, reusing the activity's shared TabLayout
 * instead of owning one. onCreateView inflates and wires the pager only the first time and caches
 * the view in myFragmentView, so later calls return the same wired view. onResume reapplies the
 * visibility of the activity's search layouts and tab bar each time the fragment returns.
 * onDestroy hides the tab bar again.
 */
package com.prinelix.thehourdress.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.prinelix.thehourdress.MainActivity
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.adapters.TasksViewPagerAdapter

class ViewPagerTasksFragment : Fragment() {

    private var appBarLayout: AppBarLayout? = null
    private var myFragmentView: View?=null
    private var tabTitles = arrayOf("My Tasks","All Tasks")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Skipping setup when the view is already cached avoids creating a second adapter and a
        // second TabLayoutMediator for the same tab bar.
        if (myFragmentView==null){
            myFragmentView=inflater.inflate(R.layout.fragment_tasks_view_pager, container, false)
            (activity as MainActivity).searchLayout.visibility=View.GONE
            (activity as MainActivity).searchDressesLayout.visibility=View.GONE
            val tabLayout: TabLayout = (activity as MainActivity).tabLayout
            tabLayout.visibility=View.VISIBLE
            val viewPager: ViewPager2 = myFragmentView!!.findViewById(R.id.view_pager)
            val adapter = TasksViewPagerAdapter(this)
            viewPager.adapter = adapter
            // With saving disabled, ViewPager2 does not restore its own state, such as the current
            // page, from saved instance state.
            viewPager.isSaveEnabled=false
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                tab.text = tabTitles[position]
            }.attach()
        }
        return myFragmentView
    }
    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).searchLayout.visibility=View.GONE
        (activity as MainActivity).searchDressesLayout.visibility=View.GONE
        (activity as MainActivity).tabLayout.visibility=View.VISIBLE
    }


    override fun onDestroy() {
        super.onDestroy()
        (activity as MainActivity).tabLayout.visibility=View.GONE
    }
}
