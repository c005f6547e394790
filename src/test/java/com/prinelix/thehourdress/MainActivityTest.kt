/*
 * Checks what MainActivity does at start and from its menu: which bottom tabs a member type gets,
 * which messaging topics it subscribes to, and when it sends the user back to LoginActivity. Each
 * test stores a member and launches MainActivity, then reads the tabs through the tabs helper, the
 * topics through the shared FirebaseMessaging instance, and started activities through Robolectric
 * shadows. Topics are cleared before each test because the same instance is returned to every
 * test.
 */
package com.prinelix.thehourdress

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.iterator
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {
    private val topics get() = FirebaseMessaging.getInstance().topics

    @Before
    fun clearTopics() = topics.clear()

    /**
     * Pairs the ids of the bottom menu items, in menu order, with the id of the selected item.
     */
    private fun MainActivity.tabs() = findViewById<BottomNavigationView>(R.id.bottom_navigation).let { nav ->
        nav.menu.iterator().asSequence().map { it.itemId }.toList() to nav.selectedItemId
    }

    private fun startedClass(main: MainActivity) = shadowOf(main).nextStartedActivity?.component?.className

    @Test
    fun supplierStartsOnDressesWithItsTopicsAndWithoutTasks() {
        storeMember("3", Constants.memberTypeSupplier)
        val main = launchMain().get()
        // The tasks tab is removed after launch, so the test waits until only two tabs remain.
        waitUntil("tasks check") { main.tabs().first.size == 2 }
        assertEquals(listOf(R.id.dresses, R.id.main) to R.id.dresses, main.tabs())
        // Two general topics plus the member's id and type.
        assertEquals(setOf("global", "android", "3", "Supplier"), topics)
        assertEquals("3" to Constants.memberTypeSupplier, main.memberID to main.memberType)
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(main.isFinishing)
    }

    @Test
    fun adminKeepsTasksAndChangedTypeLogsOut() {
        storeMember("1", Constants.memberTypeAdmin)
        val admin = launchMain(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).get()
        assertEquals("1" to Constants.memberTypeAdmin, admin.memberID to admin.memberType)
        assertEquals(listOf(R.id.members, R.id.dresses, R.id.tasks) to R.id.members, admin.tabs())
        // The admin subscribes to its id and to THD, but not to the supplier topic.
        assertTrue(topics.containsAll(listOf("1", "THD")) && "Supplier" !in topics)
        assertFalse(admin.isFinishing)

        // The server now reports member 2 as a supplier while the device still stores it as an
        // admin.
        synchronized(server) { server.data.members.single { it.ID == 2 }.Type = Constants.memberTypeSupplier }
        storeMember("2", Constants.memberTypeAdmin)
        val changed = launchMain().get()
        // The activity finishes only after the server answers, so the test waits for that.
        waitUntil("type check") { changed.isFinishing }
        assertEquals(LoginActivity::class.java.name, startedClass(changed))
        assertTrue(changed.isFinishing)
        assertEquals("0" to "", AppPreferences.memberID to AppPreferences.memberType)
        // Logging out clears the stored id to 0 and the type to empty, and drops the member's
        // topics.
        assertFalse("2" in topics || "THD" in topics)
    }

    @Test
    fun withoutNetworkAsksToConnect() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the launch show the no-connection dialog.
        shadowOf(cm).setActiveNetworkInfo(null)
        storeMember("1", Constants.memberTypeAdmin)
        launchMain()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("No Internet Connection", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
    }

    @Test
    fun menuRefreshLogoutAndDoubleBack() {
        storeMember("1", Constants.memberTypeAdmin)
        val controller = launchMain()
        val first = controller.get()
        shadowOf(first).clickMenuItem(R.id.action_refresh)
        idle()
        val main = controller.get()
        // Refresh recreates the activity, so the controller now holds a new instance.
        assertNotSame(first, main)

        main.onBackPressed()
        // The first back only shows a toast; the second back finishes the activity.
        assertEquals("Press Back again to exit.", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)

        val again = launchMain().get()
        shadowOf(again).clickMenuItem(R.id.action_logout)
        idle()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        // Nothing is cleared until the logout dialog is confirmed.
        assertEquals("1", AppPreferences.memberID)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("0" to "", AppPreferences.memberID to AppPreferences.memberType)
        assertEquals(LoginActivity::class.java.name, startedClass(again))
        assertTrue(again.isFinishing)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
