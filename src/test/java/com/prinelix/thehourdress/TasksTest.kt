/*
 * Runs the tasks tab of MainActivity against the stub server. The tab shows a My Tasks page and an
 * All Tasks page, found by the fragment tags f0 and f1. The tests cover the tab bar, row contents,
 * status, member and search filters, the date range, paging after refused and failed pages, and
 * closing mid-request. openTasks logs in, selects the tab and returns the page. assertTitles waits
 * for the page's attached rows to match and its progress bar to hide, then asserts. The whole
 * class runs on a 1600dp-tall screen so every row stays attached; one paging test overrides this
 * with 470dp.
 */
package com.prinelix.thehourdress

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prinelix.thehourdress.adapters.TasksRVAdapter
import com.prinelix.thehourdress.data.Tasks
import com.prinelix.thehourdress.fragments.FragmentTasks
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.Task

@Config(qualifiers = "h1600dp")
class TasksTest : AppTest() {
    private lateinit var main: MainActivity
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * The size comes from the display metrics, so a qualifier on the class or a test sets the
     * laid-out height.
     */
    private fun settle() = repeat(2) {
        idle()
        val (w, h) = main.resources.displayMetrics.run { widthPixels to heightPixels }
        main.window.decorView.apply { measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)); layout(0, 0, w, h) }
    }

    /**
     * This is null until the pager has created that page.
     */
    private fun page(i: Int) = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment?.childFragmentManager?.findFragmentByTag("f$i") as FragmentTasks?

    private fun openTasks(member: String = "1", tab: Int = 0): FragmentTasks {
        storeMember(member, "THD")
        controller = launchMain()
        main = controller.get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tasks
        // For tab 1, page 0 must exist before tab 1 is selected, since the tab bar is filled once
        // the tasks screen is up.
        if (tab == 1) waitUntil("first page") { settle(); page(0) != null }.also { main.tabLayout.getTabAt(1)!!.select() }
        waitUntil("page $tab") { settle(); page(tab) != null }
        return page(tab)!!
    }

    private fun rows(f: FragmentTasks) = (0 until f.recyclerView.childCount).map { f.recyclerView.getChildAt(it) }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun assertTitles(f: FragmentTasks, vararg expected: String) {
        val titles = { rows(f).map { it.text(R.id.item_tasks_title) } }
        // runCatching absorbs a timed-out wait, so the assertEquals below reports expected against
        // actual titles.
        runCatching { waitUntil("rows", 5000) { settle(); titles() == expected.toList() && f.progressBar.visibility == View.GONE } }
        assertEquals(expected.toList(), titles())
    }
    /**
     * Passing false to setSelection means no animation; settle then runs the listener and lays out
     * again.
     */
    private fun select(spinner: Spinner, position: Int) = spinner.setSelection(position, false).also { settle() }
    private fun day(n: Long, pattern: String = "dd MMM yyyy") = LocalDate.now().plusDays(n).format(DateTimeFormatter.ofPattern(pattern))
    /**
     * Each added task belongs to member 1, has ID 100 plus its index, and covers a single day sent
     * as ISO midnight.
     */
    private fun addTasks(vararg days: Long, title: (Long) -> String) = synchronized(server) {
        days.forEachIndexed { i, d -> server.data.tasks.add(Task(ID = 100 + i, Title = title(d), MemberID = 1, DateFrom = day(d, "yyyy-MM-dd'T'00:00:00"), DateTo = day(d, "yyyy-MM-dd'T'00:00:00"))) }
    }

    @Test
    fun tasksTabShowsMyTasksAndAllTasksOnTheTabBarAndHidesItElsewhere() {
        openTasks()
        val tabs = main.tabLayout
        assertEquals(View.VISIBLE, tabs.visibility)
        assertEquals(listOf("My Tasks", "All Tasks"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(View.VISIBLE, main.searchLayout.visibility)
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        nav.selectedItemId = R.id.dresses
        settle()
        assertEquals(View.GONE, tabs.visibility)
        nav.selectedItemId = R.id.tasks
        waitUntil("My Tasks again") { settle(); page(0) != null }
        tabs.getTabAt(1)!!.select()
        // Four tasks belong to the default data, so a size of 4 means All Tasks loaded after the
        // tab change.
        waitUntil("All Tasks again") { settle(); page(1)?.tasksList?.size == 4 }
        assertEquals(listOf(View.VISIBLE, 2), listOf(tabs.visibility, tabs.tabCount))
    }

    @Test
    fun pagesListTheMembersOwnTasksAndEveryonesWithTheirNames() {
        val mine = openTasks("2")
        assertTitles(mine, "Steam bridal gowns", "Call clients for fittings")
        // Rows on My Tasks hide the member name, which only matters when everyone's tasks are
        // listed.
        assertEquals(View.GONE, rows(mine)[0].findViewById<View>(R.id.item_tasks_member_name).visibility)
        main.tabLayout.getTabAt(1)!!.select()
        waitUntil("All Tasks") { settle(); page(1) != null }
        val all = page(1)!!
        assertTitles(all, "Inventory count", "Steam bridal gowns", "Call clients for fittings", "Prepare pickups")
        val (_, steam, call) = rows(all)
        assertEquals(listOf("Maya Saad", "Steam and bag the gowns for this week's pickups", "${day(-1)} - ${day(3)}", "Pending", "Monday, Wednesday, Friday"),
            listOf(R.id.item_tasks_member_name, R.id.item_tasks_description, R.id.item_tasks_date, R.id.item_tasks_status, R.id.item_tasks_recurring_dates).map { steam.text(it) })
        assertEquals(0xFFFFE0B2.toInt(), (steam.findViewById<View>(R.id.item_tasks_layout).background as ColorDrawable).color)
        assertEquals(View.VISIBLE, steam.findViewById<View>(R.id.recurring_dates_lt).visibility)
        assertEquals(View.GONE, call.findViewById<View>(R.id.recurring_dates_lt).visibility)
    }

    @Test
    fun filtersByStatusMemberAndSearchTextUntilNoRowsAreLeft() {
        val all = openTasks(tab = 1)
        assertTitles(all, "Inventory count", "Steam bridal gowns", "Call clients for fittings", "Prepare pickups")
        // Status position 3 leaves only Inventory count.
        select(all.requireView().findViewById(R.id.status_spinner), 3)
        assertTitles(all, "Inventory count")
        select(all.requireView().findViewById(R.id.status_spinner), 0)
        // Member position 2, Maya Saad, combined with status back at position 0 leaves her two
        // tasks.
        select(all.membersSpinner, 2)
        assertTitles(all, "Steam bridal gowns", "Call clients for fittings")
        main.findViewById<TextView>(R.id.search_tv).text = "fitting"
        main.findViewById<View>(R.id.search_tv_btn).performClick()
        assertTitles(all, "Call clients for fittings")
        main.findViewById<TextView>(R.id.search_tv).text = "no such task"
        main.findViewById<View>(R.id.search_tv_btn).performClick()
        assertTitles(all)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(all.noResultFound.visibility, all.recyclerView.visibility))
    }

    @Test
    fun aFilterChangedBeforeTheAnswerShowsOnlyTheNewFilterRows() {
        val all = openTasks(tab = 1)
        assertTitles(all, "Inventory count", "Steam bridal gowns", "Call clients for fittings", "Prepare pickups")
        synchronized(server) { // both answers wait until the second filter has cleared the rows
            select(all.requireView().findViewById(R.id.status_spinner), 3)
            select(all.membersSpinner, 2)
        }
        // Status 3 keeps only Inventory count and Maya Saad has only Steam and Call, so the
        // combined filter has no rows. Any row from the first answer would be stale.
        assertTitles(all)
    }

    @Test
    fun allMembersComesFirstAndBothItsValuesListEveryone() {
        val all = openTasks(tab = 1)
        waitUntil("members") { all.membersSpinner.adapter?.count == 3 }
        assertEquals(listOf("All Members", "Rana Haddad", "Maya Saad"), (0..2).map { all.membersSpinner.adapter.getItem(it).toString() })
        // The first load sends "0" for All Members. After it is picked again the ID is "", and
        // both must return all four tasks.
        assertEquals("0", all.tasksMemberID)
        assertTitles(all, "Inventory count", "Steam bridal gowns", "Call clients for fittings", "Prepare pickups")
        select(all.membersSpinner, 1)
        assertTitles(all, "Inventory count", "Prepare pickups")
        select(all.membersSpinner, 0)
        assertTitles(all, "Inventory count", "Steam bridal gowns", "Call clients for fittings", "Prepare pickups")
        assertEquals("", all.tasksMemberID)
    }

    @Test
    fun dateRangeSentIsThreeDaysAroundTodayUntilADateIsPicked() {
        addTasks(-4, -3, 3, 4) { "Day $it" }
        val mine = openTasks()
        // Tasks at ±3 days show and tasks at ±4 do not, so the default range is today ±3 days.
        assertTitles(mine, "Inventory count", "Day -3", "Prepare pickups", "Day 3")
        mine.requireView().findViewById<View>(R.id.fragment_tasks_end_date_rl).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        LocalDate.now().plusDays(4).let { picker.updateDate(it.year, it.monthValue - 1, it.dayOfMonth) }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Picking today+4 as the end date adds Day 4, while Day -4 stays out because the start is
        // unchanged.
        assertTitles(mine, "Inventory count", "Day -3", "Prepare pickups", "Day 3", "Day 4")
    }

    @Test
    @Config(qualifiers = "h470dp")
    fun nextPageLoadsWhenTheListIsScrolledToItsEndAlsoAfterARefusedOrFailedPage() {
        // LongArray(12) holds twelve zeros, so twelve "Extra" tasks fall on today and the list
        // pages: 10 at first, then 14.
        addTasks(*LongArray(12)) { "Extra" }
        val mine = openTasks()
        waitUntil("first page") { settle(); mine.tasksList.size == 10 }
        val stopped = { waitUntil("spinners hidden") { settle(); listOf(mine.progressBar.visibility, mine.loadMoreProgressBar.visibility, mine.isLoading) == listOf(View.GONE, View.GONE, false) } }
        // Emptying the currencies refuses the next page. Both spinners must stop and isLoading
        // must clear, and scrolling again after the currencies are restored must still load.
        val currencies = synchronized(server) { server.data.currencies.toList().also { server.data.currencies.clear() } }
        mine.recyclerView.scrollBy(0, 100000)
        stopped()
        synchronized(server) { server.data.currencies.addAll(currencies) }
        mine.recyclerView.scrollBy(0, -100)
        mine.recyclerView.scrollBy(0, 100000)
        waitUntil("next page") { settle(); mine.tasksList.size == 14 }
        // With the server stopped, the failed page leaves the list unchanged, so its last row is
        // still Prepare pickups and the spinners stop.
        server.stop()
        mine.recyclerView.scrollBy(0, 100000)
        settle()
        assertEquals("Prepare pickups", rows(mine).last().text(R.id.item_tasks_title))
        stopped()
    }

    @Test
    fun searchTextIsSentWholeWithItsAmpersand() {
        // The ampersand must reach the server as part of the search text, not split it, so only
        // the one task matches.
        addTasks(0) { "Prepare & press" }
        val mine = openTasks()
        assertTitles(mine, "Inventory count", "Prepare & press", "Prepare pickups")
        main.findViewById<TextView>(R.id.search_tv).text = "prepare & press"
        main.findViewById<View>(R.id.search_tv_btn).performClick()
        assertTitles(mine, "Prepare & press")
    }

    @Test
    fun closingTheAppBeforeTheTasksAnswerArrivesDoesNotCrash() {
        openTasks()
        // The lock keeps the All Tasks answer back until the activity is destroyed. The idle loop
        // then lets the late answer arrive with no screen.
        synchronized(server) {
            main.tabLayout.getTabAt(1)!!.select()
            waitUntil("All Tasks") { settle(); page(1) != null }
            controller.pause().stop().destroy()
        }
        repeat(50) { idle(); Thread.sleep(20) }
    }

    @Test
    fun recurringDaysAndColourOfARow() {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // This binds one task into row 0 of a fresh adapter and returns the row view. The lambda
        // ignores clicks.
        fun bind(t: Tasks) = TasksRVAdapter(true, listOf(t)) {}.let { a -> a.onCreateViewHolder(parent, 0).also { a.onBindViewHolder(it, 0) }.itemView }
        // An unparsable colour falls back to white (0xFFFFFFFF), and the set day flags are listed
        // in week order.
        val recurring = bind(Tasks(recurring = 1, mon = 1, thu = 1, sun = 1, color = "not a colour"))
        assertEquals("Monday, Thursday, Sunday", recurring.text(R.id.item_tasks_recurring_dates))
        assertEquals(0xFFFFFFFF.toInt(), (recurring.findViewById<View>(R.id.item_tasks_layout).background as ColorDrawable).color)
        // With recurring = 0 the days block is hidden even though mon is set.
        assertEquals(View.GONE, bind(Tasks(recurring = 0, mon = 1)).findViewById<View>(R.id.recurring_dates_lt).visibility)
    }
}
