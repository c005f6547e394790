/*
 * Drives the dresses tab and the dress details screen of MainActivity under Robolectric against
 * the server object from AppTest, and also checks DressRVAdapter and NbColumnsGridLayout on their
 * own. Most tests store a member and launch MainActivity. They then reach the grid through the
 * bottom navigation or the details through the nav controller. Every wait calls settle so that
 * posted work runs and the RecyclerViews lay out before their children are read. Tests that change
 * server data do it inside synchronized(server), before the screen asks for that data. The
 * lateinit main is shared by the helpers, so openDresses, openDetails or the test itself must set
 * it before any getter reads it.
 */
package com.prinelix.thehourdress

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.core.FuelManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prinelix.thehourdress.adapters.DressRVAdapter
import com.prinelix.thehourdress.data.Appointment
import com.prinelix.thehourdress.data.Currency
import com.prinelix.thehourdress.data.DateSection
import com.prinelix.thehourdress.data.Dress
import com.prinelix.thehourdress.fragments.FragmentDressDetails
import com.prinelix.thehourdress.fragments.FragmentDressDirections
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.NbColumnsGridLayout
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.ThreadPoolExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Entry

class DressesTest : AppTest() {
    private lateinit var main: MainActivity
    private val app get() = RuntimeEnvironment.getApplication()
    private val host get() = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    /**
     * Null while the primary child of the nav host is not a FragmentDressDetails, so waits can
     * poll it before navigation has finished.
     */
    private val details get() = host.childFragmentManager.primaryNavigationFragment as? FragmentDressDetails
    /**
     * Read again on each access from the application's colour resources; status text colours are
     * compared against these two values.
     */
    private val available get() = ContextCompat.getColor(app, R.color.color_available)
    private val reserved get() = ContextCompat.getColor(app, R.color.color_reserved)

    /**
     * Runs pending work, then measures and lays out the window at exactly 320 by 1200 px. This
     * makes the RecyclerViews create the child views that getChildAt and
     * findViewHolderForAdapterPosition return. The second pass lets work posted by the first
     * layout run and lay out too.
     */
    private fun settle() = repeat(2) {
        idle()
        main.window.decorView.apply { measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY)); layout(0, 0, 320, 1200) }
    }
    /**
     * Reads the TextViews with the given ids under v, in the order the ids are passed; if an id is
     * missing, findViewById gives null and the call fails.
     */
    private fun texts(v: View, vararg ids: Int) = ids.map { v.findViewById<TextView>(it).text.toString() }
    /**
     * The order is name, status, price, share, so drop(2) leaves only the two prices.
     */
    private fun cell(v: View) = texts(v, R.id.item_dress_dressname_tv, R.id.item_dress_status_tv, R.id.item_dress_price_tv, R.id.item_share_price_tv)
    /**
     * Read from the whole window, so it only works while the details screen shows; subList(2, 4)
     * picks the retail and rental prices.
     */
    private fun header() = texts(main.window.decorView, R.id.fragment_dress_details_dressname, R.id.dress_details_designer_tv,
        R.id.dress_details_retail_price_tv, R.id.dress_details_rental_price_tv, R.id.dress_details_status_tv, R.id.dress_details_supplier_tv)
    private fun grid() = main.findViewById<RecyclerView>(R.id.fragment_dress_recyclerview)
    /**
     * Fires the toolbar's currency action the way a menu click would, then settles so the re-bound
     * prices can be read.
     */
    private fun tapCurrency() = main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_currency, 0).also { settle() }
    /**
     * Gives the same text as a DateSection row for today plus d days, in the form dd MMM yyyy -
     * EEEE.
     */
    private fun day(d: Long) = LocalDate.now().plusDays(d).format(DateTimeFormatter.ofPattern("dd MMM yyyy - EEEE"))
    /**
     * Flattens the calendar list to strings. A DateSection gives its date, which contains spaces,
     * and an Appointment gives its calendarID, which does not.
     */
    private fun rows() = details!!.calendarList.map { if (it is Appointment) it.calendarID else (it as DateSection).date }

    /**
     * Defaults are member 1 of type THD in country 1; the grid is returned only once its adapter
     * holds at least one item.
     */
    private fun openDresses(id: String = "1", type: String = "THD", country: String = "1"): RecyclerView {
        storeMember(id, type, country)
        main = launchMain().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.dresses
        // The elvis operator binds before the comparison, so a missing grid or adapter counts as
        // zero items.
        waitUntil("dress grid") { settle(); grid()?.adapter?.itemCount ?: 0 > 0 }
        return grid()
    }

    private fun openDetails(dressID: String): FragmentDressDetails {
        // Launches MainActivity for member 1 only if no earlier call did, so one test can open
        // several dresses in the same activity.
        if (!::main.isInitialized) main = storeMember("1", "THD").let { launchMain().get() }
        host.navController.navigate(FragmentDressDirections.actionDressDetailsDressId(dressID))
        // Waits for both the requested dress and a non-empty calendar; a dress whose calendar
        // stays empty would time out here.
        waitUntil("dress $dressID") { settle(); details?.dressDetails?.id == dressID && details!!.calendarList.isNotEmpty() }
        return details!!
    }

    /** Finds the calendar row [id] in the list, brings it on screen and returns its view. */
    private fun row(id: String): View {
        val rv = main.findViewById<RecyclerView>(R.id.dress_details_recyclerview)
        // The id must be in calendarList. Otherwise pos is -1, no holder is found and the !!
        // throws.
        val pos = details!!.calendarList.indexOfFirst { it is Appointment && it.calendarID == id }
        rv.scrollToPosition(pos)
        settle()
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Twelve more fittings of dress 1, one a day from day 6, so its calendar has a second page. */
    private fun moreFittings() = synchronized(server) {
        (6L..17L).forEach { d ->
            val at = LocalDate.now().plusDays(d).toString() + "T10:00:00"
            // IDs run from 106 to 117 on days 6 to 17, so they sort after the seeded rows.
            // Together with the five rows dress 1 already shows, this makes 17 appointments: ten
            // on the first page and seven on the second.
            server.data.calendar.add(Entry(ID = 100 + d.toInt(), AppointmentType = "Fitting", MemberID = 5, DateTimeFrom = at, DateTimeTo = at, Dresses = mutableListOf(1)))
        }
    }

    /**
     * Clicks the positive button of the newest AlertDialog, which must be the confirmation just
     * opened; a DatePickerDialog in that place would fail the cast.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { settle() }

    /**
     * Binds a single dress in a fresh grid adapter that has an empty click lambda. The holder is
     * created for view type 0 under a bare FrameLayout, and currency stays null for tests that
     * only read the status.
     */
    private fun bind(d: Dress, currency: Currency? = null): View {
        val adapter = DressRVAdapter(Constants.itemTypeDressGrid, listOf(d), currency) {}
        return adapter.onCreateViewHolder(FrameLayout(app), 0).also { adapter.onBindViewHolder(it, 0) }.itemView
    }

    @Test
    fun dressesTabShowsTheGridSearchesPagesAndOpensADress() {
        // Three more dresses of owner 3 are added before launch so the list runs past the first
        // page of 10; the next page then adds one row.
        synchronized(server) { (13..15).forEach { server.data.dresses.add(stubserver.Dress(ID = it, DressName = "Extra $it", OwnerID = 3)) } }
        val grid = openDresses()
        assertEquals(View.VISIBLE to View.GONE, main.searchDressesLayout.visibility to main.searchLayout.visibility)
        // One column under the default qualifiers, the same count the columns test gets before it
        // changes them.
        assertEquals(1, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(10, grid.adapter!!.itemCount)
        // The share is half the price here: 20,137,500 is half of 40,275,000.
        assertEquals(listOf("Ivory Lace Gown", "Available", "40,275,000 LBP", "20,137,500 LBP"), cell(grid.getChildAt(0)))
        assertEquals(available, grid.getChildAt(0).findViewById<TextView>(R.id.item_dress_status_tv).currentTextColor)

        // A scroll far past the content reaches the last item, and that is what asks for the next
        // page.
        grid.scrollBy(0, 100_000)
        waitUntil("next page") { settle(); grid.adapter!!.itemCount == 11 }

        main.findViewById<EditText>(R.id.search_dresses_edit_text).setText("Rami Kadi")
        main.findViewById<View>(R.id.search_dresses_button).performClick()
        // The search replaces the list, so the grid is looked up again and must hold just the two
        // matches.
        waitUntil("search") { settle(); grid().adapter!!.itemCount == 2 }
        assertEquals(listOf("Emerald Satin Dress", "Champagne Mermaid Dress"), (0..1).map { cell(grid().getChildAt(it))[0] })

        grid().getChildAt(0).performClick()
        waitUntil("dress details") { host.navController.currentDestination?.id == R.id.dress_details }
        // The click passes the dress's id to the details destination as the dress_id argument.
        assertEquals("2", host.navController.currentBackStackEntry!!.arguments!!.getString("dress_id"))
    }

    @Test
    fun supplierSeesOnlyOwnDressesInTheCountryCurrencyWithoutTheCurrencyItem() {
        val grid = openDresses("4", "Supplier", "2")
        // A supplier sees only its own four dresses, priced in the currency of its country 2.
        assertEquals(4, grid.adapter!!.itemCount)
        // Prices show one decimal and thousands grouping; the share, 587.6, is half of 1,175.2.
        assertEquals(listOf("Desert Rose Kaftan", "Available", "1,175.2 AED", "587.6 AED"), cell(grid.getChildAt(0)))
        assertFalse(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_currency).isVisible)
    }

    @Test
    fun currencyItemSwitchesPricesOnTheGridAndTheDetails() {
        val grid = openDresses()
        assertTrue(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_currency).isVisible)
        // The first tap switches the prices from the local currency to dollars.
        tapCurrency()
        assertEquals(listOf("450 $", "225 $"), cell(grid.getChildAt(0)).drop(2))

        grid.getChildAt(0).performClick()
        waitUntil("details") { settle(); details?.calendarList?.isNotEmpty() == true }
        // The tap made on the grid stays in force on the details screen: retail 4200 $ and rental
        // 450 $.
        assertEquals(listOf("4200 $", "450 $"), header().subList(2, 4))
        tapCurrency()
        // 4200 $ and 450 $ become 375,900,000 and 40,275,000 LBP, both times a factor of 89,500,
        // the same factor the grid shows.
        assertEquals(listOf("375,900,000 LBP", "40,275,000 LBP"), header().subList(2, 4))

        main.onBackPressed()
        settle()
        // Two taps in all bring the setting back to the local currency, so the grid shown after
        // back prints LBP again.
        assertEquals(listOf("40,275,000 LBP", "20,137,500 LBP"), cell(grid().getChildAt(0)).drop(2))
    }

    @Test
    fun dressDetailsShowHeaderImageAndTheCalendarByDateFromToday() {
        openDetails("1")
        assertEquals(listOf("Ivory Lace Gown", "Elie Maroun", "375,900,000 LBP", "40,275,000 LBP", "Available", "Layla Aoun"), header())
        // Each day that has rows gets one DateSection before its appointments, starting from
        // today. Day 3 has no rows, so it gets no header.
        assertEquals(listOf(day(0), "1", day(1), "3", day(2), "10", day(4), "12", day(5), "13"), rows())
        assertEquals(View.GONE, main.findViewById<View>(R.id.bottom_navigation).visibility)

        val image = main.findViewById<ImageView>(R.id.fragment_dress_details_dressimage)
        // Each click toggles the image between full width and its small size.
        image.performClick()
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.layoutParams.width)
        image.performClick()
        // The small width is 71 dp, checked in pixels through the display density with a tolerance
        // of 1 px.
        assertEquals(71 * app.resources.displayMetrics.density, image.layoutParams.width.toFloat(), 1f)
    }

    @Test
    fun calendarFiltersByTypeFromDateAndEndDate() {
        openDetails("1")
        val types = main.findViewById<RecyclerView>(R.id.buttons_types_dress_details_recycler)
        // Waits until all five type buttons are bound before searching them for the Fitting one.
        waitUntil("types") { settle(); types.adapter?.itemCount == 5 }
        (0 until types.childCount).map { types.getChildAt(it).findViewById<TextView>(R.id.item_button_type_button) }.first { it.text == "Fitting" }.performClick()
        // Only Fitting rows remain, with their date headers; rows 3 and 12 drop out.
        waitUntil("fittings") { settle(); rows() == listOf(day(0), "1", day(2), "10", day(5), "13") }

        // Opens the date picker behind the given layout id, sets it to today plus d and presses
        // OK. DatePickerDialog counts months from 0, so monthValue is lowered by one.
        fun pick(id: Int, d: Long) {
            main.findViewById<View>(id).performClick()
            val date = LocalDate.now().plusDays(d)
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(date.year, date.monthValue - 1, date.dayOfMonth) }
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        pick(R.id.dress_details_from_date_rl, 2)
        // The from date drops every row before day 2.
        waitUntil("from day 2") { settle(); rows() == listOf(day(2), "10", day(5), "13") }
        pick(R.id.dress_details_end_date_rl, 4)
        // The end date then drops day 5, leaving only row 10.
        waitUntil("day 2 to 4") { settle(); rows() == listOf(day(2), "10") }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.dress_details_view_title).visibility)
    }

    @Test
    fun calendarLoadsTheFollowingRowsAtTheEndOfTheList() {
        moreFittings()
        openDetails("1")
        // Only ten appointments come with the first page, even though dress 1 now has 17.
        assertEquals(10, details!!.calendarList.count { it is Appointment })
        val rv = main.findViewById<RecyclerView>(R.id.dress_details_recyclerview)
        // Three scrolls, with layout between them, move past the date headers to the end of the
        // list.
        repeat(3) { rv.scrollBy(0, 100_000); settle() }
        waitUntil("second page") { settle(); details!!.calendarList.count { it is Appointment } == 17 }
        // Date headers contain spaces and IDs do not, so this keeps only the IDs in list order:
        // the seeded rows first, then the twelve added fittings.
        val ids = rows().filter { !it.contains(' ') }
        assertEquals(listOf("1", "3", "10", "12", "13") + (106..117).map { "$it" }, ids)
        rv.scrollBy(0, 100_000)
        settle()
        // A further scroll adds nothing, because the last child on screen is already the last row
        // of the list.
        assertEquals(rows().size - 1, rv.getChildAdapterPosition(rv.getChildAt(rv.childCount - 1)))
    }

    @Test
    fun theDataEndOrAnErrorAnswerOrFailureStopsTheSpinnersAndTheRequests() {
        moreFittings()
        val d = openDetails("1")
        val rv = main.findViewById<RecyclerView>(R.id.dress_details_recyclerview)
        // A request counts as stopped when isLoading is false and both the first-load spinner and
        // the load-more spinner are gone.
        val stopped = { settle(); !d.isLoading && d.progressBar.visibility == View.GONE && d.loadMoreProgressBar.visibility == View.GONE }
        // Scrolling up and then back to the end produces a new scroll to the bottom, which asks
        // for the next page again.
        val again = { rv.scrollBy(0, -500); rv.scrollBy(0, 100_000) }
        repeat(3) { rv.scrollBy(0, 100_000); settle() }
        waitUntil("second page") { settle(); d.calendarList.count { it is Appointment } == 17 }
        again()
        // The third page has no rows; reaching the end of the data must still stop the spinners.
        waitUntil("empty page", done = stopped)
        synchronized(server) { server.data.currencies.clear() } // every answer is now the error body "-1"
        again()
        waitUntil("error page", done = stopped)
        ShadowToast.reset()
        // The return action on row 1 also gets the error body and must show the update error
        // toast.
        d.returnedClicked("1", "0")
        waitUntil("return", done = stopped)
        assertEquals("Error occur while updating info", ShadowToast.getTextOfLatestToast())
        // With the server stopped, the request fails instead of getting an answer, and it must
        // stop the spinners the same way.
        server.stop()
        again()
        waitUntil("failed page", done = stopped)
    }

    @Test
    fun leavingADressBeforeItsAnswersArriveIsHarmless() {
        main = storeMember("1", "THD").let { launchMain().get() }
        synchronized(server) {
            // Navigates in and straight back while holding the server's lock, so any server
            // handling that takes the same lock cannot answer before the details screen is gone.
            host.navController.navigate(FragmentDressDirections.actionDressDetailsDressId("1")); idle()
            host.navController.popBackStack(); idle()
        }
        // Waits until Fuel has no request running, then idles so the callbacks posted to the main
        // thread run after the fragment was popped.
        waitUntil("answers") { (FuelManager.instance.executorService as ThreadPoolExecutor).activeCount == 0 }
        idle()
        // The app stays on the members screen, the admin's start tab.
        assertEquals(R.id.members, host.navController.currentDestination!!.id)
    }

    @Test
    fun adminReturnWarnsOfLaundryAndLaundryRowsAreSentAndBroughtBack() {
        openDetails("4")
        // Row 5 must be among the calendar rows of dress 4; clicking Returned opens a confirmation
        // first.
        row("5").findViewById<View>(R.id.item_returned_button).performClick()
        confirm()
        // After the confirm, the answer opens a second dialog that lists the dresses to send to
        // the laundry.
        waitUntil("laundry warning") { (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text?.startsWith("Send to Laundry") == true }
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertEquals("Send to Laundry the following: \nSilver Sequin Gown \nNavy Velvet Dress \n", message)
        // The server records the return on entry 5.
        assertEquals(1, server.data.calendar.first { it.ID == 5 }.Returned)

        openDetails("7")
        // Sending to the laundry and bringing back both use row 6, one after the other.
        row("6").findViewById<View>(R.id.item_send_to_laundry_button).performClick()
        confirm()
        waitUntil("sent") { settle(); ShadowToast.getTextOfLatestToast() == "Successful" }
        assertEquals(1, server.data.calendar.first { it.ID == 6 }.SendToLaundry)
        // The toasts are reset so the second wait sees only the next Successful toast.
        ShadowToast.reset()
        // The return-from-laundry button must be visible once the row has been sent.
        row("6").findViewById<View>(R.id.item_return_laundry_button).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        confirm()
        waitUntil("back") { settle(); ShadowToast.getTextOfLatestToast() == "Successful" }
        assertEquals(0, server.data.calendar.first { it.ID == 6 }.SendToLaundry)
    }

    @Test
    fun statusTextAndColourFollowActiveThenApprovedThenTheStatus() {
        // Each case pairs a dress with the text and colour expected in both the grid cell and the
        // details header. Inactive wins over everything, then not approved, then the status
        // itself; a Reserved status takes the reserved colour and Rented the available colour.
        val f = openDetails("1")
        listOf(
            Dress(status = "Available", isActive = false, isApproved = false) to ("inactive" to reserved),
            Dress(status = "Available", isApproved = false) to ("Not Approved" to reserved),
            Dress(status = "Reserved till Friday", isApproved = true) to ("Reserved till Friday" to reserved),
            Dress(status = "Rented", isApproved = true) to ("Rented" to available),
        ).forEach { (d, expected) ->
            val dress = d.copy(retailPrice = "1", rentalPrice = "1")
            val status = bind(dress).findViewById<TextView>(R.id.item_dress_status_tv)
            assertEquals(expected, status.text.toString() to status.currentTextColor)
            // setDressDetails redraws the header in place with the same dress, so both views are
            // checked against one expectation.
            f.setDressDetails(dress)
            val detail = main.findViewById<TextView>(R.id.dress_details_status_tv)
            assertEquals(expected, detail.text.toString() to detail.currentTextColor)
        }
    }

    @Test
    fun pricesAreConvertedAndGroupedOrShownInUsdWithUpToFourDecimals() {
        // AppPreferences must be initialised before its currency flag is set.
        AppPreferences.init(app)
        val aed = Currency(3, 1, "UAE Dirham", "AED", "3.6725")
        val dress = Dress(rentalPrice = "12.34567", ownerShare = "1000", isApproved = true)
        // 12.34567 × 3.6725 is about 45.339 and shows as 45.3, while 1000 × 3.6725 gives 3,672.5
        // with grouping.
        assertEquals(listOf("45.3 AED", "3,672.5 AED"), cell(bind(dress, aed)).drop(2))
        AppPreferences.currencyInUSD = true
        // With currencyInUSD set, the rate is skipped: 12.34567 is rounded to four decimals as
        // 12.3457, and 1000 shows without grouping.
        assertEquals(listOf("12.3457 $", "1000 $"), cell(bind(dress, aed)).drop(2))
    }

    @Test
    fun aRecycledGridCellDropsThePricesOfTheDressBefore() {
        // One holder is bound first to a dress with prices and then to one with empty and blank
        // prices. The second bind must show empty text, not the 100 AED and 50 AED left over from
        // the first.
        val adapter = DressRVAdapter(Constants.itemTypeDressGrid, listOf(Dress(rentalPrice = "100", ownerShare = "50"), Dress(rentalPrice = "", ownerShare = " ")), Currency(rate = "1", symbol = "AED")) {}
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        assertEquals(listOf(listOf("100 AED", "50 AED"), listOf("", "")), (0..1).map { adapter.onBindViewHolder(holder, it); cell(holder.itemView).drop(2) })
    }

    @Test
    fun gridColumnsLeaveAtLeast15PxBesideEachColumn() {
        // Computes the column count from the current configuration on each call, so it follows
        // setQualifiers.
        val columns = { NbColumnsGridLayout(app, R.layout.item_dress).calculateNoOfColumns() }
        assertEquals(1, columns())
        RuntimeEnvironment.setQualifiers("w411dp")
        // 411 dp gives two columns, and 640 dp gives three.
        assertEquals(2, columns())
        RuntimeEnvironment.setQualifiers("w640dp")
        assertEquals(3, columns())
        RuntimeEnvironment.setQualifiers("w170dp")
        // A screen narrower than one cell still gets one column, never zero.
        assertEquals(1, columns())
    }
}
