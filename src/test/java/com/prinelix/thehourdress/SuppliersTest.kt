/*
 * Runs the supplier screens of MainActivity against the stub server. The tests cover the admin's
 * paged and searchable supplier list, a supplier's balance with its Unpaid, Paid and Payments
 * sections, one date's payments, previous payments and their signatures, signing and recording
 * payments, and the refusal for non-admins. Helpers navigate through the NavController, wait until
 * the nav host's current fragment has the wanted type, and flatten RecyclerView rows into
 * "|"-joined strings for comparison. Tests change server.data inside synchronized(server). Some
 * also hold that lock during a step so the step completes before a pending answer comes back.
 */
package com.prinelix.thehourdress

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.core.FoldableRequestInterceptor
import com.github.kittinunf.fuel.core.FuelManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prinelix.thehourdress.adapters.SuppliersSignatureRVAdapter
import com.prinelix.thehourdress.fragments.FragmentSupplierBallance
import com.prinelix.thehourdress.fragments.FragmentSuppliers
import com.prinelix.thehourdress.fragments.FragmentSuppliersPaymentsByDate
import com.prinelix.thehourdress.fragments.FragmentSuppliersSignature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Line
import stubserver.Member
import stubserver.Payment
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.concurrent.ConcurrentLinkedQueue

class SuppliersTest : AppTest() {
    /**
     * Set by login() or by the test itself. It is read again from the controller when an activity
     * may have been replaced.
     */
    private lateinit var main: MainActivity

    /**
     * Two rounds are run because a layout pass can post more work, such as RecyclerView binding,
     * that only the next idle runs. The window is 480 wide; paging tests pass h=400 so the list is
     * shorter than its content and scrollBy can reach its end.
     */
    private fun settle(h: Int = 1600) = repeat(2) {
        idle()
        main.window.decorView.apply { measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)); layout(0, 0, 480, h) }
    }

    /**
     * The nav host is looked up on each use, so it always comes from the current main.
     */
    private val nav get() = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
    /**
     * The primary navigation fragment of the host's child manager is the fragment of the current
     * destination, or null before one is shown.
     */
    private fun screen(): Fragment? = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment
    /**
     * T is reified so its simple name labels the wait and the final cast. The cast throws if the
     * wait ends without T being on screen.
     */
    private inline fun <reified T> at(): T { waitUntil(T::class.simpleName!!) { settle(); screen() is T }; return screen() as T }
    private fun rv(id: Int) = screen()!!.requireView().findViewById<RecyclerView>(id)
    /**
     * Only attached children are returned, not every adapter item. The wait asks for at least min
     * of them, re-laying the screen on each check.
     */
    private fun rows(id: Int, min: Int = 1): List<View> {
        waitUntil("rows") { settle(); rv(id).childCount >= min }
        return rv(id).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
    }
    /**
     * A field that is not VISIBLE reads as "", so hidden fields still keep their place between the
     * "|" separators, e.g. a missing discount leaves a trailing "|".
     */
    private fun View.t(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
    /**
     * This is today plus n days in the default locale's "dd MMM yyyy" form. java.sql.Date.valueOf
     * bridges LocalDate to the Date that SimpleDateFormat needs.
     */
    private fun day(n: Long) = SimpleDateFormat("dd MMM yyyy").format(java.sql.Date.valueOf(LocalDate.now().plusDays(n)))
    private fun click(id: Int) = screen()!!.requireView().findViewById<View>(id).performClick()

    /** A balance row as the screen shows it: section, dress or payment date. */
    private fun balance(v: View) = when (v.id) {
        // Section headers are bracketed, e.g. "[Unpaid]", so they cannot be mistaken for a dress
        // or payment row.
        R.id.date_section_textview -> "[${(v as TextView).text}]"
        // Payment rows, recognised by their root id, read as date|dress count|amount.
        R.id.supplier_balance_date -> listOf(R.id.payment_by_date_date, R.id.rental_count_tv, R.id.payment_by_date_amount).joinToString("|") { v.t(it) }
        else -> listOf(R.id.home_title_textview, R.id.home_rentalcount_textview, R.id.home_price_textview, R.id.home_total_textview,
            R.id.home_date_textview, R.id.home_discount_textview_value).joinToString("|") { v.t(it) }
    }

    /**
     * The member is stored before launch so MainActivity starts already logged in as that id and
     * type.
     */
    private fun login(id: String, type: String) { storeMember(id, type); main = launchMain().get(); settle() }

    /**
     * The generated direction carries the supplier id. The rows are waited for before returning,
     * so callers can click them at once.
     */
    private fun openBalanceOf(supplier: String): List<View> {
        nav.navigate(NavGraphDirections.actionSupplierMemberId(supplier))
        at<FragmentSupplierBallance>()
        return rows(R.id.supplier_ballance_recyclerview)
    }

    /**
     * This throws ClassCastException if the latest dialog is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * idle() after the click lets the button's handler and any dismissal run before the test
     * checks the result.
     */
    private fun press(which: Int) { dialog().getButton(which).performClick(); idle() }

    /** Draws a stroke on the signature pad of the shown AddSignatureDialog, as a finger would. */
    private fun draw() {
        // The three events share one down time and are 10 ms apart, at (20,30), (60,50) and
        // (100,70): one down, move and up stroke.
        val pad = dialog().findViewById<View>(R.id.payments_signature_view)
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, a ->
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, a, 20f + i * 40, 30f + i * 20, 0))
        }
    }

    @Test
    fun adminListsSearchesAndPagesSuppliersThenOpensABalance() {
        // Ten extra suppliers (IDs 100–109) push the list past one page, which the 10-then-12 item
        // counts below rely on.
        synchronized(server) { repeat(10) { server.data.members.add(Member(ID = 100 + it, FullName = "Extra $it", Type = "Supplier", Mobile = "+9617$it")) } }
        login("1", "THD")
        main.findViewById<View>(R.id.framgment_members_show_details).performClick()
        val suppliers = at<FragmentSuppliers>()
        val list = rv(R.id.suppliers_recyclerview)
        waitUntil("first page") { settle(400); list.adapter?.itemCount == 10 }
        // Emptying the currencies makes the next page fail. The wait then checks that both
        // spinners hide and isLoading clears without adding rows, and the currencies are put back
        // afterwards.
        val currencies = synchronized(server) { server.data.currencies.toList().also { server.data.currencies.clear() } }
        list.scrollBy(0, 5000)
        waitUntil("refused page") { settle(400); listOf(suppliers.progressBar.visibility, suppliers.loadMoreProgressBar.visibility, suppliers.isLoading) == listOf(View.GONE, View.GONE, false) }
        synchronized(server) { server.data.currencies.addAll(currencies) }
        // Scrolling up and back down gives a fresh end-of-list scroll. A refused page must not
        // stop paging.
        list.scrollBy(0, -100)
        list.scrollBy(0, 5000)
        waitUntil("second page") { settle(400); list.adapter?.itemCount == 12 }
        main.findViewById<TextView>(R.id.search_tv).text = "layla"
        main.findViewById<View>(R.id.search_tv_btn).performClick()
        // The lowercase query "layla" must still match "Layla Aoun".
        waitUntil("search") { settle(); suppliers.supplierList.map { it.name } == listOf("Layla Aoun") }
        rows(R.id.suppliers_recyclerview)[0].performClick()
        at<FragmentSupplierBallance>()
        assertTrue(rows(R.id.supplier_ballance_recyclerview, 10).any { balance(it).startsWith("Ivory Lace Gown|") })
    }

    @Test
    fun supplierSeesOwnBalanceAndOpensDatesDressesAndPreviousPayments() {
        // Logged in as supplier 3, the bottom navigation's main item opens the supplier's own
        // balance, not the member list.
        login("3", "Supplier")
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.main
        at<FragmentSupplierBallance>()
        assertEquals(listOf("[Unpaid]", "Silver Sequin Gown|1|46,540,000 LBP|23,270,000 LBP|${day(-5)}|",
            "Emerald Satin Dress|2|26,850,000 LBP|26,850,000 LBP|${day(-10)}|4,475,000 LBP",
            "Ivory Lace Gown|1|40,275,000 LBP|20,137,500 LBP|${day(-30)}|", "[Paid]",
            "Blush Tulle Ball Gown|1|34,010,000 LBP|17,005,000 LBP|${day(-40)}|",
            "Champagne Mermaid Dress|1|31,325,000 LBP|15,662,500 LBP|${day(-50)}|", "[Payments]",
            "${day(-35)}|1|17,005,000 LBP", "${day(-44)}|1|15,662,500 LBP"),
            rows(R.id.supplier_ballance_recyclerview, 10).map { balance(it) })
        // Row 8 is the first payment row. The order is 0 [Unpaid], 1–3 unpaid dresses, 4 [Paid],
        // 5–6 paid dresses, 7 [Payments], 8 the payment dated day(-35).
        rows(R.id.supplier_ballance_recyclerview)[8].performClick()
        at<FragmentSuppliersPaymentsByDate>()
        assertEquals("Blush Tulle Ball Gown", rows(R.id.suppliers_by_date_recyclerview)[0].t(R.id.supplier_balance_by_date_dress))
        nav.popBackStack()
        at<FragmentSupplierBallance>()
        // Row 1 is Silver Sequin Gown, whose dress_id argument is "4".
        rows(R.id.supplier_ballance_recyclerview)[1].performClick()
        waitUntil("dress details") { nav.currentDestination?.id == R.id.dress_details }
        assertEquals("4", nav.currentBackStackEntry!!.arguments!!.getString("dress_id"))
        nav.popBackStack()
        at<FragmentSupplierBallance>()
        click(R.id.supplier_ballance_previous_payments_btn)
        at<FragmentSuppliersSignature>()
        assertEquals("3", nav.currentBackStackEntry!!.arguments!!.getString("supplier_id"))
    }

    @Test
    fun supplierRefreshingMyBalanceStaysOnItWithTheBalanceShown() {
        // The controller is kept so that main can be read from it again after the refresh.
        storeMember("3", "Supplier")
        val controller = launchMain()
        main = controller.get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.main
        at<FragmentSupplierBallance>()
        shadowOf(main).clickMenuItem(R.id.action_refresh)
        idle()
        main = controller.get()
        at<FragmentSupplierBallance>()
        assertTrue(rows(R.id.supplier_ballance_recyclerview, 10).any { balance(it).startsWith("Silver Sequin Gown|") })
        assertTrue(screen() is FragmentSupplierBallance)
    }

    @Test
    fun paymentsOfOneDateShowTotalShareAndDiscountAndPage() {
        synchronized(server) {
            // The extra lines push payment 0's dresses past one page, so the checks below expect
            // 10 rows, then 12.
            server.data.payments[0].Lines.add(Line(2, 300.0, 150.0, 50.0))
            repeat(10) { server.data.payments[0].Lines.add(Line(1, 225.0, 225.0)) }
        }
        login("1", "THD")
        openBalanceOf("3").first { balance(it).startsWith(day(-35)) }.performClick()
        at<FragmentSuppliersPaymentsByDate>()
        val shown = rows(R.id.suppliers_by_date_recyclerview, 2).take(2).map { v ->
            listOf(R.id.supplier_balance_by_date_dress, R.id.supplier_balance_by_date_total, R.id.supplier_balance_by_date_share,
                R.id.supplier_balance_by_date_discount_label, R.id.supplier_balance_by_date_discount).joinToString("|") { v.t(it) }
        }
        // Blush has no discount, so its label and value are hidden and end in "||". Emerald's
        // share is half its total: 26,850,000 to 13,425,000.
        assertEquals(listOf("Blush Tulle Ball Gown|17,005,000 LBP|17,005,000 LBP||",
            "Emerald Satin Dress|26,850,000 LBP|13,425,000 LBP|Discount: |4,475,000 LBP"), shown)
        val list = rv(R.id.suppliers_by_date_recyclerview)
        assertEquals(10, list.adapter!!.itemCount)
        // Shrinking the window to 400 makes the 10 rows overflow, so the scroll below reaches the
        // list's end and asks for the next page.
        settle(400)
        list.scrollBy(0, 5000)
        waitUntil("second page") { settle(400); list.adapter?.itemCount == 12 }
    }

    @Test
    fun previousPaymentsShowSignaturesPageAndOpenDressesForAdmin() {
        // Ten extra payments for supplier 3 fill more than one page. Their dates cycle through
        // 2000-01-01 to 2000-01-09 via it % 9 + 1.
        synchronized(server) { repeat(10) { server.data.payments.add(Payment(10 + it, 3, 2, "2000-01-0${it % 9 + 1}T10:00:00", 10.0, Lines = mutableListOf(Line(5, 10.0)))) } }
        login("1", "THD")
        openBalanceOf("3")
        click(R.id.supplier_ballance_previous_payments_btn)
        at<FragmentSuppliersSignature>()
        val shown = rows(R.id.suppliers_signature_recyclerview, 2).take(2).map { v ->
            listOf(R.id.item_previous_payments_dress_title, R.id.item_payments_amount_tv, R.id.item_payments_date, R.id.item_payments_no_image_tv)
                .joinToString("|") { v.t(it) }
        }
        // The second payment is unsigned, so its date is hidden and "No signature" shows.
        assertEquals(listOf("Blush Tulle Ball Gown|17,005,000 LBP|${day(-35)}|", "Champagne Mermaid Dress|15,662,500 LBP||No signature"), shown)
        val list = rv(R.id.suppliers_signature_recyclerview)
        assertEquals(10, list.adapter!!.itemCount)
        settle(400)
        list.scrollBy(0, 5000)
        waitUntil("second page") { settle(400); list.adapter?.itemCount == 12 }
        // Scrolling back to the top makes row 0 the first payment again, whose dress image leads
        // to dress 3.
        list.scrollToPosition(0)
        rows(R.id.suppliers_signature_recyclerview)[0].findViewById<View>(R.id.item_payments_dress_image).performClick()
        waitUntil("dress details") { nav.currentDestination?.id == R.id.dress_details }
        assertEquals("3", nav.currentBackStackEntry!!.arguments!!.getString("dress_id"))
    }

    @Test
    fun aRecycledPaymentRowDropsTheAmountAndSignatureOfThePaymentBefore() {
        login("1", "THD")
        openBalanceOf("3")
        click(R.id.supplier_ballance_previous_payments_btn)
        val payments = at<FragmentSuppliersSignature>()
        val list = rv(R.id.suppliers_signature_recyclerview)
        waitUntil("payments") { settle(); payments.paymentsList.size == 2 }
        // Clearing the second payment's amount lets the test see whether the first payment's
        // amount is left behind on rebinding.
        payments.paymentsList[1].amount = ""
        val adapter = list.adapter!! as SuppliersSignatureRVAdapter
        // One holder is bound twice, once per position, as a recycled row would be. Row 1 must
        // show neither the amount nor the signature image left by row 0.
        val holder = adapter.onCreateViewHolder(list, 0)
        val shown = (0..1).map {
            adapter.onBindViewHolder(holder, it)
            holder.itemView.t(R.id.item_payments_amount_tv) to (holder.itemView.findViewById<ImageView>(R.id.item_payments_signature_imageview).drawable != null)
        }
        assertEquals(listOf("17,005,000 LBP" to true, "" to false), shown)
    }

    @Test
    fun previousPaymentsAskAsTheMemberAndPageAgainAfterASignatureSentWithoutHoldingTheScreen() {
        synchronized(server) { repeat(10) { server.data.payments.add(Payment(10 + it, 3, 2, "2000-01-0${it % 9 + 1}T10:00:00", 10.0, Lines = mutableListOf(Line(5, 10.0)))) } }
        val sent = ConcurrentLinkedQueue<String>()
        // The interceptor records every request URL and passes the request on unchanged. It is
        // removed after the first page, so only those requests are checked.
        val spy: FoldableRequestInterceptor = { next -> { r -> sent += r.url.toString(); next(r) } }
        FuelManager.instance.addRequestInterceptor(spy)
        login("1", "THD")
        openBalanceOf("3")
        click(R.id.supplier_ballance_previous_payments_btn)
        val signatures = at<FragmentSuppliersSignature>()
        val list = rv(R.id.suppliers_signature_recyclerview)
        waitUntil("first page") { settle(400); list.adapter?.itemCount == 10 }
        FuelManager.instance.removeRequestInterceptor(spy)
        // Previous signatures are asked for with the logged-in member's ID 1, not the viewed
        // supplier's ID 3.
        assertTrue(sent.first { "GetPreviousSignatures" in it }.contains("MemberID=1&"))
        list.scrollBy(0, 5000)
        waitUntil("second page") { settle(400); list.adapter?.itemCount == 12 }
        list.scrollBy(0, 5000)
        waitUntil("last page") { settle(400); signatures.isLastPage }
        // The server's lock is held while onDataPass for payment 11 runs. The under-5000 ms check
        // shows the call returns without waiting for the server to answer.
        synchronized(server) {
            val start = System.currentTimeMillis()
            signatures.onDataPass(Activity.RESULT_OK, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 11)
            assertTrue(System.currentTimeMillis() - start < 5000)
        }
        // Once the signature is stored, the list reloads from its first page of 10. The last
        // scroll checks that paging works again after that.
        waitUntil("signed") { settle(400); server.data.payments.first { it.ID == 11 }.Signature.isNotEmpty() && list.adapter?.itemCount == 10 }
        list.scrollBy(0, 5000)
        waitUntil("paged again") { settle(400); list.adapter?.itemCount == 12 }
    }

    @Test
    fun closingTheAppBeforeThePreviousPaymentsArriveDoesNotCrash() {
        storeMember("1", "THD")
        val controller = launchMain()
        main = controller.get()
        // Holding the lock keeps the payments answer back until the activity is destroyed. The
        // idle loop afterwards gives the late answer time to reach the gone screen.
        synchronized(server) {
            nav.navigate(NavGraphDirections.actionSupplierSignature("3"))
            at<FragmentSuppliersSignature>()
            controller.pause().stop().destroy()
        }
        repeat(50) { idle(); Thread.sleep(20) }
    }

    @Test
    fun supplierSignsAnUnsignedPayment() {
        login("3", "Supplier")
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.main
        at<FragmentSupplierBallance>()
        rows(R.id.supplier_ballance_recyclerview)
        click(R.id.supplier_ballance_previous_payments_btn)
        at<FragmentSuppliersSignature>()
        // The row is looked up again on each use because the list may rebind. Position 1 is the
        // unsigned Champagne Mermaid payment.
        val unsigned = { rows(R.id.suppliers_signature_recyclerview, 2)[1] }
        unsigned().findViewById<View>(R.id.item_payments_signature_imageview).performClick()
        idle()
        dialog().findViewById<View>(R.id.close_dialog_add_signature).performClick()
        idle()
        assertFalse(dialog().isShowing)
        unsigned().findViewById<View>(R.id.item_payments_signature_imageview).performClick()
        idle()
        // Pressing positive on an empty pad leaves the dialog open and shows the toast.
        press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(dialog().isShowing)
        assertEquals("Please sign above.", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        draw()
        // Neutral after a stroke clears the pad, so the next positive press gets the same toast.
        press(AlertDialog.BUTTON_NEUTRAL)
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Please sign above.", ShadowToast.getTextOfLatestToast())
        draw()
        press(AlertDialog.BUTTON_POSITIVE)
        assertFalse(dialog().isShowing)
        waitUntil("signed") { settle(); server.data.payments[1].Signature.isNotEmpty() && unsigned().t(R.id.item_payments_no_image_tv) == "" }
        // Bytes 1 to 3 of any PNG file read "PNG", so this checks that the stored signature is a
        // PNG image.
        assertTrue(server.signatures[server.data.payments[1].Signature]!!.copyOfRange(1, 4).contentEquals("PNG".toByteArray()))
    }

    @Test
    fun adminRecordsAPaymentOfTheSelectedDresses() {
        login("1", "THD")
        // Rows are looked up again by name on each click, since selection can rebind them.
        val dress = { name: String -> rows(R.id.supplier_ballance_recyclerview, 10).first { balance(it).startsWith("$name|") } }
        openBalanceOf("3")
        val pay = screen()!!.requireView().findViewById<TextView>(R.id.supplier_ballance_add_payment_btn)
        assertTrue(dress("Silver Sequin Gown").performLongClick())
        dress("Silver Sequin Gown").performClick()
        dress("Emerald Satin Dress").performClick()
        dress("Ivory Lace Gown").performClick()
        dress("Ivory Lace Gown").performClick()
        settle()
        assertEquals(View.VISIBLE, pay.visibility)
        // Silver Sequin and Emerald Satin stay selected, while Ivory Lace is clicked twice and
        // drops out. Their totals, 23,270,000 + 26,850,000, make 50,120,000.
        assertEquals("Add payment: 50,120,000 LBP", pay.text.toString())
        pay.performClick()
        idle()
        draw()
        press(AlertDialog.BUTTON_POSITIVE)
        // The new payment is the fourth on the server. It shows as today's row with 2 dresses and
        // the same sum.
        waitUntil("payment") { settle(); server.data.payments.size == 4 && rows(R.id.supplier_ballance_recyclerview, 10).any { balance(it) == "${day(0)}|2|50,120,000 LBP" } }
        val p = server.data.payments[3]
        assertEquals(listOf(3, 2, 560.0), listOf(p.SupplierID, p.CurrencyID, p.Amount))
        assertEquals(listOf(2, 4), p.Lines.map { it.DressID }.sorted())
        assertTrue(server.signatures.containsKey(p.Signature))
        assertEquals(View.GONE, pay.visibility)
    }

    @Test
    fun nonAdminIsSentBackFromTheSuppliersList() {
        login("3", "Supplier")
        nav.navigate(R.id.suppliers)
        // A Supplier who navigates to the suppliers list is sent back to members with a toast.
        waitUntil("sent back") { settle(); nav.currentDestination?.id == R.id.members }
        assertEquals("You're not allowed to view this page", ShadowToast.getTextOfLatestToast())
    }
}
