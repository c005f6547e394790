package com.prinelix.thehourdress

import android.app.AlertDialog
import android.gesture.GestureOverlayView
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prinelix.thehourdress.fragments.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SuppliersTest : AppTest() {
    private lateinit var main: MainActivity

    private fun settle(h: Int = 1600) = repeat(2) {
        idle()
        main.window.decorView.apply { measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)); layout(0, 0, 480, h) }
    }

    private val nav get() = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
    private fun screen(): Fragment? = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment
    private inline fun <reified T> at(what: String): T { waitUntil(what) { settle(); screen() is T }; return screen() as T }
    private fun rv(id: Int) = screen()!!.requireView().findViewById<RecyclerView>(id)
    private fun rows(id: Int) = rv(id).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun login(id: String, type: String) { storeMember(id, type); main = launchMain().get(); settle() }

    @Test
    fun explore() {
        login("1", "THD")
        main.findViewById<View>(R.id.framgment_members_show_details).performClick()
        val f = at<FragmentSuppliers>("suppliers")
        waitUntil("list") { settle(); f.supplierList.isNotEmpty() }
        println("SUPPLIERS " + rows(R.id.suppliers_recyclerview).map { it.text(R.id.item_supplier_name_tv) })
        rows(R.id.suppliers_recyclerview)[0].performClick()
        val b = at<FragmentSupplierBallance>("balance")
        waitUntil("balance") { settle(); rv(R.id.supplier_ballance_recyclerview).childCount > 0 }
        println("BAL " + rows(R.id.supplier_ballance_recyclerview).map { r -> (r as? TextView)?.text ?: r.findViewById<TextView?>(R.id.home_total_textview)?.text ?: r.findViewById<TextView?>(R.id.payment_by_date_amount)?.text })
    }
}
