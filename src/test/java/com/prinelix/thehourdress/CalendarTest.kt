/*
 * Drives FragmentAppointments through Robolectric against the stub server. Each test signs in a
 * member, launches MainActivity and polls until the appointment rows match an expected id order.
 * Helpers lay the window out at a fixed size so RecyclerView rows exist as views, and they read
 * texts, click views, confirm dialogs and capture toasts. Filter, search, paging, return and
 * laundry tests change server.data or the fragment's pickers, then check both the list and the
 * server's stored state. The last two tests call grouping and date conversion directly, with no
 * activity.
 */
package com.prinelix.thehourdress

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.button.MaterialButton
import com.prinelix.thehourdress.adapters.CalendarRVAdapter
import com.prinelix.thehourdress.data.Appointment
import com.prinelix.thehourdress.data.DateSection
import com.prinelix.thehourdress.fragments.FragmentAppointments
import com.prinelix.thehourdress.utls.Utls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class CalendarTest : AppTest() {
    private lateinit var main: MainActivity
    private lateinit var f: FragmentAppointments
    /**
     * host and nav are getters, so each read looks them up again in the activity currently held in
     * main.
     */
    private val host get() = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    private val nav get() = host.navController

    /**
     * Robolectric does no layout by itself, so the window is measured and laid out at 480x800
     * after running posted work. The second pass lays out anything the first pass posted.
     */
    private fun settle() = repeat(2) {
        idle()
        main.window.decorView.apply { measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)); layout(0, 0, 480, 800) }
    }

    /**
     * Date headers are filtered out, so only appointment ids in display order are compared.
     */
    private fun ids() = f.calendarList.filterIsInstance<Appointment>().map { it.calendarID.toInt() }
    /**
     * Polls with settle() until the ids equal the given list exactly, order included.
     */
    private fun expect(vararg rows: Int) = waitUntil("rows ${rows.toList()}") { settle(); ids() == rows.toList() }

    /**
     * The fragment currently shown by the NavHost, read from its child manager.
     */
    private fun fragment() = host.childFragmentManager.primaryNavigationFragment as FragmentAppointments

    /** Opens the members tab (the start destination) as admin 1, first page loaded. */
    private fun launch() {
        storeMember("1", "THD")
        main = launchMain().get()
        f = fragment()
        expect(6, 1, 2, 5, 7, 3, 4, 8, 9, 10)
    }

    /** The laid-out view of list position [pos], scrolled into sight. */
    private fun at(pos: Int): View = f.recyclerView.run {
        // scrollToPosition only requests a scroll. The RecyclerView is measured and laid out again
        // at its own size so the holder for pos exists, and the !! fails the test if it does not.
        settle()
        scrollToPosition(pos)
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(left, top, right, bottom)
        findViewHolderForAdapterPosition(pos)!!.itemView
    }
    /**
     * Finds the list position of the appointment with that calendarID, skipping headers, before
     * laying it out.
     */
    private fun row(calendarID: Int) = at(f.calendarList.indexOfFirst { it is Appointment && it.calendarID == "$calendarID" })
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = f.requireView().findViewById<View>(id).performClick()
    /**
     * Date and time pickers are framework AlertDialogs, while the app's confirmations are
     * AppCompat ones. Both kinds expose the same positive button.
     */
    private fun positive() = ShadowDialog.getLatestDialog().let {
        (it as? android.app.AlertDialog)?.getButton(BUTTON_POSITIVE) ?: (it as androidx.appcompat.app.AlertDialog).getButton(BUTTON_POSITIVE)
    }.performClick()
    /**
     * Toasts are reset first, so null means the action showed no toast. idle() runs a toast that
     * was posted rather than shown at once.
     */
    private fun toastAfter(action: () -> Unit): String? { ShadowToast.reset(); action(); idle(); return ShadowToast.getTextOfLatestToast() }
    /**
     * A fresh Calendar shifted by plus days from now, e.g. day(1) is tomorrow at the current time.
     */
    private fun day(plus: Int) = Calendar.getInstance().apply { add(Calendar.DATE, plus) }

    @Test
    fun adminSeesEveryMembersEntriesFromTodayUnderDateHeaders() {
        launch()
        // The header text uses the same pattern the fragment is expected to use, so the first list
        // entry is today's header.
        val header = SimpleDateFormat("dd MMM yyyy - EEEE").format(Date())
        assertEquals(DateSection(header), f.calendarList[0])
        // The default From filter is today's midnight in the request format.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()) + " 00:00:00.000", f.fromDateTime)
        assertEquals(header, at(0).text(R.id.date_section_textview))
        assertEquals("Hala Khoury", row(2).text(R.id.item_appointment_name))
        val blocking = row(9)
        val at = server.data.calendar.first { it.ID == 9 }
        // The blocking row's dates come from the stored entry, while its times are fixed to 09:00
        // and 13:00 in the server data.
        assertEquals(listOf(Utls.getDateFromDateTime(at.DateTimeFrom), "09:00", Utls.getDateFromDateTime(at.DateTimeTo), "13:00"),
            listOf(R.id.blocking_from_date, R.id.blocking_from_time, R.id.blocking_to_date, R.id.blocking_to_time).map { blocking.text(it) })
    }

    @Test
    fun filtersByTimeDatesOccasionTypeAndSearch() {
        // The occasion titles are changed under the server lock before launch, so the two buttons
        // must take their labels from the server.
        synchronized(server) { server.data.occasions[0].Title = "Wedding"; server.data.occasions[1].Title = "Soiree" }
        launch()
        assertEquals(listOf("Wedding", "Soiree"), listOf(f.bridalBtn.text.toString(), f.eveningBtn.text.toString()))
        // An end time is refused until an end date is set.
        assertEquals("Please set EndDate first.", toastAfter { click(R.id.fragment_members_end_time_rl) })

        // A From time of 15:00 drops today's earlier rows (6, 1, 2), and the page refills to ten
        // rows with 11, 12 and 13.
        click(R.id.fragment_members_from_time_rl)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).updateTime(15, 0); positive()
        expect(5, 7, 3, 4, 8, 9, 10, 11, 12, 13)
        click(R.id.fragment_members_end_date_rl)
        day(1).let { (ShadowDialog.getLatestDialog() as DatePickerDialog).updateDate(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DATE)) }
        positive()
        // An end date of tomorrow cuts the later rows. Adding an end time of 12:00 then also drops
        // row 4.
        expect(5, 7, 3, 4)
        click(R.id.fragment_members_end_time_rl)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).updateTime(12, 0); positive()
        expect(5, 7, 3)
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(day(1).time) + " 12:00:00.000", f.toDateTime)

        // The occasion button keeps the earlier time filters and only narrows them further.
        f.bridalBtn.performClick()
        expect(7, 3)
        assertTrue(f.calendarList.filterIsInstance<Appointment>().all { it.occasion == "Wedding" })

        // Position 1 of the type list is the Pickup button. Choosing it also tints the calendar
        // type bar with the button's colour.
        val pickup = f.recyclerViewTypes.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<MaterialButton>(R.id.item_button_type_button)
        assertEquals("Pickup", pickup.text.toString())
        pickup.performClick()
        expect(3)
        assertEquals(pickup.backgroundTintList!!.defaultColor, (f.calendarTypeLayout.background as GradientDrawable).color!!.defaultColor)

        main.findViewById<TextView>(R.id.search_tv).text = "Hala"
        main.findViewById<View>(R.id.search_tv_btn).performClick()
        // A search that matches nothing under the active filters must empty the list and show the
        // no-results view.
        waitUntil("no results") { settle(); f.noResultFound.visibility == View.VISIBLE }
        assertEquals(emptyList<Int>(), ids())
    }

    @Test
    fun aSearchForTwoWordsOrAMobileWithItsPlusListsThatMembersRows() {
        launch()
        main.findViewById<TextView>(R.id.search_tv).text = "Hala Khoury"
        main.findViewById<View>(R.id.search_tv_btn).performClick()
        // A full two-word name and a mobile number with its leading plus each narrow the list to
        // that member's rows.
        expect(6, 2, 4, 11, 13)
        main.findViewById<TextView>(R.id.search_tv).text = "+9617600000"
        main.findViewById<View>(R.id.search_tv_btn).performClick()
        expect(6, 1, 2, 5, 7, 3, 4, 8, 10, 11)
    }

    @Test
    fun scrollingToTheEndAppendsTheNextPageUntilTheDataEnds() {
        launch()
        // One large scroll reaches the last row, so the scroll listener asks for the second page.
        f.recyclerView.scrollBy(0, 100000)
        // LoadIndex counts appointment rows only, so the second page follows on without gap or repeat
        expect(6, 1, 2, 5, 7, 3, 4, 8, 9, 10, 11, 12, 13, 14, 17, 18)
        f.recyclerView.scrollBy(0, 100000)
        // The next page comes back empty and marks the last page.
        waitUntil("empty page") { settle(); f.isLastPage }
        // A scroll up and then down again must start no load once isLastPage is set, so the count
        // stays at 16.
        f.recyclerView.scrollBy(0, -500); settle()
        f.recyclerView.scrollBy(0, 100000)
        assertFalse(f.isLoading)
        assertEquals(16, ids().size)
    }

    @Test
    fun aPageAnsweredWithAnErrorStopsTheSpinnersAndLetsTheNextPageLoad() {
        launch()
        synchronized(server) { server.data.currencies.clear() } // every answer is now the error body "-1"
        f.recyclerView.scrollBy(0, 100000)
        // The error page must clear isLoading and hide both spinners, or no later page could load.
        waitUntil("error page") { settle(); !f.isLoading && f.loadMoreProgressBar.visibility == View.GONE && f.progressBar.visibility == View.GONE }
    }

    @Test
    fun aRowOpensItsMemberAndARowWithoutMemberSaysSo() {
        // Row 1 is stored with MemberID 0 before launch so that it has no member.
        synchronized(server) { server.data.calendar.first { it.ID == 1 }.MemberID = 0 }
        launch()
        assertEquals("No Member Data Available", toastAfter { row(1).performClick() })
        row(2).performClick(); settle()
        assertEquals(R.id.member_details, nav.currentDestination!!.id)
        val args = nav.currentBackStackEntry!!.arguments!!
        // The details screen gets the row's member id and its calendar id as string arguments.
        assertEquals(listOf("6", "2"), listOf(args.getString("member_id"), args.getString("calendar_id")))
    }

    @Test
    fun adminReturnsADressAndIsWarnedWhichDressesGoToTheLaundry() {
        launch()
        row(5).findViewById<View>(R.id.item_returned_button).performClick()
        positive()
        // The return is confirmed, and then the warning dialog built from the stored Message text
        // appears. The server marks the entry returned and the row hides its button.
        waitUntil("warning") { ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text?.startsWith("Send to Laundry") == true }
        assertEquals("Send to Laundry the following: \nSilver Sequin Gown \nNavy Velvet Dress \n",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(1, server.data.calendar.first { it.ID == 5 }.Returned)
        assertEquals(View.GONE, row(5).findViewById<View>(R.id.item_returned_button).visibility)
    }

    @Test
    fun adminSendsALaundryRowToTheLaundryAndReturnsIt() {
        launch()
        // Sending to the laundry and returning from it each ask for confirmation and toast
        // Successful. The server flag moves to 1 and then to 0, and both dates show today.
        assertEquals("Successful", toastAfter { row(6).findViewById<View>(R.id.item_send_to_laundry_button).performClick(); positive() })
        assertEquals(1, server.data.calendar.first { it.ID == 6 }.SendToLaundry)
        assertEquals(Utls.getCurrentDate(), row(6).text(R.id.item_send_laundry_date_tv))
        assertEquals("Successful", toastAfter { row(6).findViewById<View>(R.id.item_return_laundry_button).performClick(); positive() })
        assertEquals(0, server.data.calendar.first { it.ID == 6 }.SendToLaundry)
        assertEquals(View.VISIBLE, row(6).findViewById<View>(R.id.item_send_laundry_return_layout).visibility)
        assertEquals(Utls.getCurrentDate(), row(6).text(R.id.item_return_laundry_date_tv))
    }

    @Test
    fun aRecycledRowDropsTheDimmingAndTheItemsLabelOfTheRowBefore() {
        launch()
        val adapter = f.recyclerView.adapter as CalendarRVAdapter
        val pos = { id: Int -> f.calendarList.indexOfFirst { it is Appointment && it.calendarID == "$id" } }
        // One holder is bound four times in turn, so each bind must reset the dimming and the
        // label that the previous row left. The final 2 checks that row 2 is back to full alpha
        // and "Visitors: " after row 5.
        val holder = adapter.onCreateViewHolder(f.recyclerView, adapter.getItemViewType(pos(2)))
        // 7: a laundry row out at the laundry (dimmed); 5: a return of three dresses; 2: a fitting with one visitor
        val shown = listOf(7, 2, 5, 2).map { id ->
            adapter.onBindViewHolder(holder, pos(id))
            holder.itemView.findViewById<View>(R.id.item_appointment_layout).alpha to holder.itemView.text(R.id.temp_appointment_visitors)
        }
        assertEquals(listOf(0.45f to "Visitors: ", 1f to "Visitors: ", 1f to "Items: ", 1f to "Visitors: "), shown)
    }

    @Test
    fun adminShowDetailsOpensTheSuppliers() {
        launch()
        click(R.id.framgment_members_show_details); settle()
        assertEquals(R.id.suppliers, nav.currentDestination!!.id)
    }

    @Test
    fun anotherMemberSeesOnlyTheirOwnEntriesAndMayNotReturnOrLaunder() {
        storeMember("3", "Supplier")
        // The activity is only created and started, so the fragment can be captured before
        // onResume.
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("member_id", "3").putExtra("member_type", "Supplier")).create().start()
        main = c.get()
        f = fragment() // the start destination, before onResume moves a supplier to the dresses tab
        c.resume().visible()
        // the blocking rows (9) belong to no member: only an admin's request brings them
        expect(6, 1, 2, 5, 7, 3, 4, 8, 10, 11)
        // The server refuses a return or laundry change from a non-admin, and the stored values
        // stay 0 and 2.
        assertEquals("not authorized", toastAfter { f.returnedClicked("5", "503") })
        assertEquals("not authorized", toastAfter { f.CalendarLaundry("6", "504", "SendToLaundry") })
        assertEquals(listOf(0, 2), listOf(server.data.calendar.first { it.ID == 5 }.Returned, server.data.calendar.first { it.ID == 6 }.SendToLaundry))
    }

    @Test
    fun returnAndLaundryAnswersOtherThanDoneShowTheirMessages() {
        // Dress 1 is marked as not needing the laundry before launch.
        synchronized(server) { server.data.dresses.first { it.ID == 1 }.Laundry = 0 }
        launch()
        ShadowDialog.reset()
        // An answer containing OK shows neither a toast nor a warning dialog.
        assertNull(toastAfter { f.returnedClicked("12", "501") })
        assertNull(ShadowDialog.getLatestDialog())
        // An unknown calendar id gets an answer the callbacks cannot use, so the update error is
        // toasted.
        assertEquals("Error occur while updating info", toastAfter { f.returnedClicked("999", "0") })
        assertEquals("Error occur while updating info", toastAfter { f.CalendarLaundry("7", "505", "SendToLaundry") })
        // With the server stopped, the request fails and the connection error is toasted instead.
        server.stop()
        assertEquals("Error occur while connecting to server", toastAfter { f.returnedClicked("5", "503") })
        assertEquals("Error occur while connecting to server", toastAfter { f.CalendarLaundry("6", "504", "SendToLaundry") })
    }

    @Test
    fun groupingPutsEachDateHeaderInDateOrderBeforeItsRows() {
        val rows = listOf("2027-01-05T10:00:00", "2026-12-20T09:00:00", "2027-01-05T08:00:00", "2026-02-01T12:00:00")
            .mapIndexed { i, at -> Appointment(calendarID = "$i", dateTimeFrom = at, selectedDresses = null) }
        // Headers are ordered by date, while the rows of one date keep their input order: rows 0
        // (10:00) and 2 (08:00) on 5 Jan 2027 stay as 0, 2.
        assertEquals(listOf("01 Feb 2026 - Sunday", "3", "20 Dec 2026 - Sunday", "1", "05 Jan 2027 - Tuesday", "0", "2"),
            FragmentAppointments().groupAppointmentsByDate(rows).map { if (it is DateSection) it.date else (it as Appointment).calendarID })
    }

    @Test
    fun pickerTextsBecomeTheRequestDateTime() {
        // The picker's 12-hour time becomes 24-hour: "2:05 PM" gives 14:05 and "12:00 am" gives
        // 00:00, in either letter case. An empty time leaves only the date, and empty input gives
        // an empty string.
        assertEquals("2024-03-05 14:05:00.000", Utls.convertDateAndTimeToDateTime("5 Mar 2024", "2:05 PM"))
        assertEquals("2026-12-16 00:00:00.000", Utls.convertDateAndTimeToDateTime("16 Dec 2026", "12:00 am"))
        assertEquals("2026-12-16", Utls.convertDateAndTimeToDateTime("16 Dec 2026", ""))
        assertEquals("", Utls.convertDateAndTimeToDateTime("", ""))
    }
}
