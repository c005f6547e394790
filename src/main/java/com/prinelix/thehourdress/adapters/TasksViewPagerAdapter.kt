/*
 * Gives a ViewPager2 two pages. Each page is a new FragmentTasks whose arguments hold its page
 * index (0 or 1) under "tab_position", and the fragment uses that index to tell which tab it is.
 */
package com.prinelix.thehourdress.adapters

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.prinelix.thehourdress.fragments.FragmentTasks

class TasksViewPagerAdapter (
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    private fun initFragment(position: Int) : Fragment {
        val tasksFragment = FragmentTasks()
        tasksFragment.arguments = createBundle(position)

        return tasksFragment
    }

    private fun createBundle(tabPosition: Int) = Bundle().apply{
        putInt("tab_position", tabPosition)
    }

    override fun createFragment(position: Int): Fragment {
        return initFragment(position)
    }

    override fun getItemCount() = 2
}
