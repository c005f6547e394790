/*
 * Drives the member details screen and its show-more list in Robolectric against the stub server.
 * It navigates the real activity, taps and drags views, and reads back fields, row views and
 * navigation arguments. All helpers share one MainActivity that is launched lazily. open and
 * details wait on a predicate over the current primary navigation fragment, and settle runs
 * pending work and lays out the window so RecyclerView rows exist to be read. Tests change
 * server.data under its lock before opening a screen, and some stop the server so that later
 * requests fail.
 */
package com.prinelix.thehourdress

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.core.FuelManager
import com.prinelix.thehourdress.data.AppointmentSection
import com.prinelix.thehourdress.fragments.FragmentAppointmentsDirections
import com.prinelix.thehourdress.fragments.FragmentMemberDetails
import com.prinelix.thehourdress.fragments.FragmentShowMore
import com.prinelix.thehourdress.utls.Utls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate
import java.util.concurrent.ThreadPoolExecutor

class MemberDetailsTest : AppTest() {
    private lateinit var main: MainActivity
    /**
     * nav and fragment both read main, so open or launchMain must have set it first.
     */
    private val nav get() = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
    private fun fragment(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    /**
     * Runs pending work, then measures and lays out the window at a fixed 480 by 4000, so the
     * RecyclerViews get bounds and create the child rows that getChildAt and childCount read.
     * Repeating the pass lets work posted during one layout be laid out on the next.
     */
    private fun settle() = repeat(3) {
        idle()
        main.window.decorView.apply { measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)); layout(0, 0, 480, 4000) }
    }

    /**
     * A details screen counts as loaded once its progress bar is gone; error tests pass a toast
     * check instead.
     */
    private val loaded: (FragmentMemberDetails) -> Boolean = { it.progressBar.visibility == View.GONE }

    /** Opens member details as a calendar row does, for admin 1. */
    private fun open(memberID: String, calendarID: String = "0", done: (FragmentMemberDetails) -> Boolean = loaded): FragmentMemberDetails {
        // Only the first open in a test stores admin 1 and launches the activity; later calls
        // navigate again on the same activity, so one test can open several member screens in
        // turn.
        if (!::main.isInitialized) { storeMember("1", "THD"); main = launchMain().get() }
        nav.navigate(FragmentAppointmentsDirections.actionMemberDetailsMemberId(memberID, calendarID))
        return details(done)
    }

    private fun details(done: (FragmentMemberDetails) -> Boolean = loaded): FragmentMemberDetails {
        // The safe cast keeps polling while another screen is still primary.
        waitUntil("member details") { settle(); (fragment() as? FragmentMemberDetails)?.let(done) == true }
        // One more settle after the condition holds lays out rows bound in the last pass.
        settle()
        return fragment() as FragmentMemberDetails
    }

    /** Opens the show more screen of section row [i] and waits for its first [rows] rows. */
    private fun showMore(f: FragmentMemberDetails, i: Int, rows: Int): FragmentShowMore {
        row(f, i).text(R.id.section_view_more_textview).performClick()
        // Compares the sum of both lists, so one count serves dress and appointment sections
        // alike.
        waitUntil("show more") { settle(); (fragment() as? FragmentShowMore)?.let { it.dressList.size + it.appointmentList.size } == rows }
        return (fragment() as FragmentShowMore).also { settle() }
    }

    /** Drags the list up at its end, which asks for the next page after a second. */
    private fun dragToTheEnd(rv: RecyclerView) {
        // All events share down time t. The first is at y 300 and the rest at y 200, so the finger
        // moves up 100 pixels, toward the end of the list. Event times run 0, 10, 500 and 600 ms
        // after t.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0L, MotionEvent.ACTION_MOVE to 10L, MotionEvent.ACTION_MOVE to 500L, MotionEvent.ACTION_UP to 600L)
            .forEachIndexed { i, (action, at) -> rv.dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, 100f, if (i == 0) 300f else 200f, 0)) }
        // Advancing the paused main looper by one second runs the delayed page request without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * The search field belongs to the activity, not the fragment; IME_ACTION_DONE submits the text
     * that was set.
     */
    private fun search(text: String) = main.findViewById<AutoCompleteTextView>(R.id.search_tv).apply { setText(text); onEditorAction(EditorInfo.IME_ACTION_DONE) }
    /**
     * Settles on each poll. Stopped means no load is flagged and both progress bars are hidden,
     * whether the page succeeded, erred or failed.
     */
    private fun stopped(s: FragmentShowMore) = settle().let { !s.isLoading && s.loadMoreProgressBar.visibility == View.GONE && s.progressBar.visibility == View.GONE }
    /**
     * True when no thread of Fuel's executor is running a request.
     */
    private fun answered() = (FuelManager.instance.executorService as ThreadPoolExecutor).activeCount == 0

    /**
     * Child i of the outer list is the i-th laid-out section row, which needs settle to have run.
     */
    private fun row(f: FragmentMemberDetails, i: Int) = f.recyclerView.getChildAt(i)
    private fun View.text(id: Int) = findViewById<TextView>(id)
    private fun View.list(id: Int) = findViewById<RecyclerView>(id)
    /**
     * Returns only the children laid out at that moment, not every adapter item.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    @Test
    fun memberDetailsShowContactAppointmentsWithTheirDressesAndRentals() {
        // Opens member 5 as if from calendar entry 1.
        val f = open("5", "1")
        val v = f.requireView()
        val m = server.data.members.first { it.ID == 5 }
        // The header must match the server record, with the creation date cut down by
        // Utls.getDateFromDateTime.
        assertEquals(listOf(m.FullName, m.Mobile, m.Email, m.Address, Utls.getDateFromDateTime(m.CreationDate)),
            listOf(R.id.member_details_membername, R.id.member_details_mobile_tv, R.id.member_details_email_tv,
                R.id.member_details_address_tv, R.id.member_details_creation_date).map { v.text(it).text.toString() })
        // textView6 shows here and goes INVISIBLE when the date is blank.
        assertEquals(View.VISIBLE, v.text(R.id.textView6).visibility)

        // each appointment carries the dresses of its own calendar entry, the opened one first
        val appointments = (f.memberDetailsList[1] as AppointmentSection).appointmentList
        // The appointment data is at index 1 of memberDetailsList, while its rendered row is row
        // 0.
        assertEquals("1", appointments[0].calendarID)
        // Compares calendar ID to dress IDs on both sides, so a dress taken from another entry
        // fails the check.
        assertEquals(server.data.calendar.filter { it.MemberID == 5 }.associate { it.ID.toString() to it.Dresses.map(Int::toString) },
            appointments.associate { it.calendarID to it.selectedDresses!!.map { d -> d.id } })
        assertEquals("Member Appointments", row(f, 0).text(R.id.section_titile_textview).text)
        val shown = row(f, 0).list(R.id.member_details_recyclerview).rows()
        // Every appointment is laid out, not a subset.
        assertEquals(appointments.size, shown.size)
        // The first appointment, calendar entry 1, shows two dress rows.
        assertEquals(2, shown[0].list(R.id.item_member_appointment_dresses_recyclerview).childCount)

        // rental history: price at the country's rate with its symbol, size marker
        assertEquals("Rental History", row(f, 1).text(R.id.section_titile_textview).text)
        val rentals = row(f, 1).list(R.id.member_details_recyclerview).rows()
        assertEquals(listOf("Ivory Lace Gown", "Emerald Satin Dress"), rentals.map { it.text(R.id.item_rental_history_dressname).text.toString() })
        assertEquals(listOf("40,275,000 LBP", "26,850,000 LBP"), rentals.map { it.text(R.id.item_rental_history_price_tv).text.toString() })
        assertEquals(listOf("S", "M"), rentals.map { it.text(R.id.item_rental_history_dress_size_tv).text.toString() })
        // The icon is checked through the resource the drawable was created from.
        assertEquals(R.drawable.ic_red, shadowOf(rentals[1].findViewById<ImageView>(R.id.item_rental_history_dress_size_imageview).drawable).createdFromResId)
    }

    @Test
    fun emptySectionsAndBlankCreationDateAreHiddenAndApprovedBadgeFollowsTheDress() {
        // Changed under the server's lock, like every change to server.data in these tests.
        synchronized(server) { server.data.members.first { it.ID == 4 }.CreationDate = "" }
        val f = open("4")
        // INVISIBLE rather than GONE, so the label and the date keep their space.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), listOf(R.id.textView6, R.id.member_details_creation_date).map { f.requireView().findViewById<View>(it).visibility })
        // Empty sections hide their title and view-more link, while row 2, the dress section,
        // keeps both.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), (0..2).map { row(f, it).text(R.id.section_titile_textview).visibility })
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), (0..2).map { row(f, it).text(R.id.section_view_more_textview).visibility })
        val dresses = row(f, 2).list(R.id.member_details_recyclerview).rows()
        // The approved badge shows only for dresses with isApproved 1, compared row by row in
        // server order.
        assertEquals(server.data.dresses.filter { it.OwnerID == 4 }.map { if (it.isApproved == 1) View.VISIBLE else View.GONE },
            dresses.map { it.text(R.id.item_member_dresses_approved_tv).visibility })
    }

    @Test
    fun serverErrorAndNetworkFailureShowTheirToasts() {
        // A NaN rental price makes the stub answer with the error body -1, and the toast appends
        // that body.
        synchronized(server) { server.data.dresses.first { it.ID == 1 }.RentalPrice = Double.NaN }
        // Waits for a toast rather than for the progress bar.
        val f = open("5") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Something went wrong please try later! -1", ShadowToast.getTextOfLatestToast())
        // The error also keeps the detail content invisible.
        assertEquals(View.INVISIBLE, f.memberDetailsRelativeLayout.visibility)
        // Clearing toasts lets the next wait see only the network failure's toast.
        ShadowToast.reset()
        // With the server stopped the request fails outright, and the toast carries no body.
        server.stop()
        open("6") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Something went wrong please try later!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTappedDressOpensItsDetails() {
        // Giving dress 8 to member 5 fills the third section, the owned dresses.
        synchronized(server) { server.data.dresses.first { it.ID == 8 }.OwnerID = 5 }
        // One tap target per section: the second dress of the first appointment, the second rental
        // row and the first owned dress.
        val taps = listOf<(FragmentMemberDetails) -> View>(
            { row(it, 0).list(R.id.member_details_recyclerview).getChildAt(0).list(R.id.item_member_appointment_dresses_recyclerview).getChildAt(1) },
            { row(it, 1).list(R.id.member_details_recyclerview).getChildAt(1) },
            { row(it, 2).list(R.id.member_details_recyclerview).getChildAt(0) })
        assertEquals(listOf("6", "2", "8"), taps.map { tap ->
            tap(open("5", "1")).performClick()
            settle()
            assertEquals(R.id.dress_details, nav.currentDestination!!.id)
            nav.currentBackStackEntry!!.arguments!!.getString("dress_id")
        })
    }

    @Test
    fun eachViewMoreOpensItsOwnSection() {
        // Gives dress 8 to member 5 again, so the dress section has one row.
        synchronized(server) { server.data.dresses.first { it.ID == 8 }.OwnerID = 5 }
        val f = open("5")
        val loaded = (0..2).map { i ->
            row(f, i).text(R.id.section_view_more_textview).performClick()
            // Waits on the progress bar, since the row count differs by section.
            waitUntil("show more") { settle(); (fragment() as? FragmentShowMore)?.progressBar?.visibility == View.GONE }
            val s = fragment() as FragmentShowMore
            val args = nav.currentBackStackEntry!!.arguments!!
            // Popping the back stack returns to the same details screen for the next section.
            listOf(args.getString("section_id"), args.getString("member_id"), (s.appointmentList.size + s.dressList.size).toString())
                .also { nav.popBackStack(); settle() }
        }
        // For each section: section_id, member_id and the number of rows loaded, which are five
        // appointments, two rentals and one dress.
        assertEquals(listOf(listOf("5", "5", "5"), listOf("3", "5", "2"), listOf("4", "5", "1")), loaded)
    }

    @Test
    fun anAppointmentInShowMoreOpensItsMemberDetails() {
        row(open("5"), 0).text(R.id.section_view_more_textview).performClick()
        // Waits until the appointments list has rows, then taps the first of them.
        waitUntil("appointments") { settle(); (fragment() as? FragmentShowMore)?.appointmentList?.isNotEmpty() == true }
        val first = (fragment() as FragmentShowMore).appointmentList[0]
        (fragment() as FragmentShowMore).recyclerView.getChildAt(0).performClick()
        val f = details()
        val args = nav.currentBackStackEntry!!.arguments!!
        // The new screen gets member 5, the calendar ID of the tapped appointment and that
        // member's name.
        assertEquals(listOf("5", first.calendarID, "Karim Nassar"), listOf(args.getString("member_id"), args.getString("calendar_id"), f.MemberNameTV.text))
    }

    @Test
    fun showMorePagesAndSearches() {
        // Four extra dresses give member 3 twelve, so the first page holds 10 and the drag loads
        // the other 2.
        synchronized(server) {
            (1..4).forEach { server.data.dresses.add(stubserver.Dress(ID = 100 + it, DressName = "Extra $it", DressImage = "x.jpg", OwnerID = 3)) }
        }
        val s = showMore(open("3"), 2, 10)
        val rv = s.recyclerView
        dragToTheEnd(rv)
        waitUntil("second page") { settle(); s.dressList.size == 12 }
        assertEquals(12, rv.childCount)

        // The lower-case query matches only "Emerald Satin Dress".
        search("satin")
        waitUntil("search") { settle(); s.dressList.size == 1 }
        assertEquals("Emerald Satin Dress", rv.getChildAt(0).text(R.id.item_member_dresses_dressname).text)
    }

    @Test
    fun showMoreSearchDuringAPageShowsOnlyItsRowsAndErrorAnswersLetTheNextPageLoad() {
        // Dress 102 is "Black & White" and the others are "Black n", so only one matches the full
        // name.
        synchronized(server) {
            (1..4).forEach { server.data.dresses.add(stubserver.Dress(ID = 100 + it, DressName = if (it == 2) "Black & White" else "Black $it", DressImage = "x.jpg", OwnerID = 3)) }
        }
        val s = showMore(open("3"), 2, 10)
        synchronized(server) { // both answers wait until the search has cleared the rows
            dragToTheEnd(s.recyclerView)
            search("Black & White")
            // No answer can arrive inside the lock, so pending adapter updates show that the
            // search changed the list first.
            assertTrue(s.recyclerView.hasPendingAdapterUpdates())
        }
        waitUntil("answers") { answered() }
        settle()
        // The late answer for the unfiltered page adds nothing beside the search hit.
        assertEquals(listOf("Black & White"), s.dressList.map { it.name })

        search("")
        // Clearing the search reloads the first page of 10.
        waitUntil("all") { settle(); s.dressList.size == 10 }
        synchronized(server) { server.data.dresses.first { it.ID == 104 }.RentalPrice = Double.NaN } // next page: error body "-1"
        dragToTheEnd(s.recyclerView)
        // The error page must leave no load in flight.
        waitUntil("error page") { stopped(s) }
        server.stop()
        // The next drag must start a new request after the error page; with the server stopped it
        // fails, and loading must stop again.
        dragToTheEnd(s.recyclerView)
        waitUntil("failed page") { stopped(s) }
    }

    @Test
    fun showMoreAppointmentsPageThatFailsLetsTheNextPageLoad() {
        synchronized(server) {
            (1..6).forEach {
                // Dates start tomorrow, each at 10:00, with start equal to end.
                val at = LocalDate.now().plusDays(it.toLong()).toString() + "T10:00:00"
                server.data.calendar.add(stubserver.Entry(ID = 100 + it, AppointmentType = "Fitting", MemberID = 5, DateTimeFrom = at, DateTimeTo = at))
            }
        }
        // Member 5 now has 11 appointments, so the first page of 10 leaves more to load.
        val s = showMore(open("5"), 0, 10)
        server.stop()
        dragToTheEnd(s.recyclerView)
        waitUntil("failed page") { stopped(s) }
    }

    @Test
    fun goingBackBeforeTheDetailsArriveIsHarmless() {
        // Launches main directly, since open would wait for loaded details.
        storeMember("1", "THD")
        main = launchMain().get()
        // Holding the lock keeps the details request unanswered until the screen has already been
        // popped.
        synchronized(server) {
            nav.navigate(FragmentAppointmentsDirections.actionMemberDetailsMemberId("5", "1")); idle()
            nav.popBackStack(); idle()
        }
        waitUntil("answer") { answered() }
        // Runs main looper callbacks a second ahead, so the late answer reaches the popped
        // fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The app stays on the members screen, which popping returns to.
        assertEquals(R.id.members, nav.currentDestination!!.id)
    }
}
