package com.prinelix.thehourdress

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.prinelix.thehourdress.fragments.FragmentAppointmentsDirections
import com.prinelix.thehourdress.fragments.FragmentMemberDetails
import com.prinelix.thehourdress.fragments.FragmentShowMore
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MemberDetailsTest : AppTest() {
    private lateinit var main: MainActivity

    private fun settle() = repeat(3) {
        idle()
        main.window.decorView.apply { measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)); layout(0, 0, 480, 4000) }
    }

    private val nav get() = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
    private fun current() = nav.childFragmentManager.primaryNavigationFragment

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun explore() {
        storeMember("1", "THD")
        main = launchMain().get()
        nav.navController.navigate(FragmentAppointmentsDirections.actionMemberDetailsMemberId("5", "1"))
        waitUntil("details") { settle(); (current() as? FragmentMemberDetails)?.memberDetailsList?.size == 4 }
        settle()
        println("TEXTS " + texts(current()!!.requireView()) + " toast " + ShadowToast.getTextOfLatestToast())
        val f = current() as FragmentMemberDetails
        val rv = f.recyclerView
        println("ROWS " + rv.childCount)
        f.requireView().findViewById<View>(R.id.section_view_more_textview).performClick()
        waitUntil("show more") { settle(); (current() as? FragmentShowMore)?.appointmentList?.isNotEmpty() == true }
        settle()
        println("SM " + texts(current()!!.requireView()))
    }
}
