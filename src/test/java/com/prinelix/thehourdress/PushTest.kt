/*
 * Delivers FCM data messages to MyFirebaseMessagingService and checks what it posts through the
 * shadowed NotificationManager. It then replays a notification's content intent through
 * SplashActivity into MainActivity to see where each tap leads. deliver creates a fresh service
 * for every message. tapped finds the single notification of a type, starts SplashActivity with
 * its saved intent and launches the MainActivity that SplashActivity started. AppPreferences
 * values written on delivery, and server records written on upload, are read back.
 */
package com.prinelix.thehourdress

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.messaging.RemoteMessage
import com.prinelix.thehourdress.utls.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PushTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Lists every notification posted so far in the test, so counts add up across deliveries.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** Delivers a data message to the service as FCM does. */
    private fun deliver(type: String, data: String, title: String = "T", body: String = "B") =
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(
            "NotificationTitle" to title, "NotificationBody" to body, "NotificationType" to type, "NotificationData" to data)))

    /** Taps the notification of that type: SplashActivity starts and hands on to MainActivity, which opens. */
    private fun tap(type: String): MainActivity = tapped(type).get()

    private fun tapped(type: String): ActivityController<MainActivity> {
        // single fails unless exactly one notification carries that NotificationType.
        val tap = notifications.map { shadowOf(it.contentIntent).savedIntent }.single { it.getStringExtra("NotificationType") == type }
        val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
        // Robolectric does not launch started activities, so the intent SplashActivity started is
        // launched here, keeping its extras.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return launchMain(next)
    }

    private fun nav(main: MainActivity) =
        (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    @Test
    fun dressNotificationIsPostedAndItsTapOpensThatDress() {
        storeMember("1", "THD")
        deliver("Dress", "3", "New dress", "Blush Tulle Ball Gown is back")
        val n = notifications.single()
        // The title and body are read from the standard Notification extras.
        assertEquals("admin_channel", n.channelId)
        assertEquals("New dress", n.extras.getString("android.title"))
        assertEquals("Blush Tulle Ball Gown is back", n.extras.getString("android.text"))
        // The tap opens SplashActivity, with the type and the data as string extras.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        assertEquals("Dress" to "3", tap.getStringExtra("NotificationType") to tap.getStringExtra("NotificationData"))

        val main = tapped("Dress")
        val nav = nav(main.get())
        waitUntil("dress details") { nav.currentDestination?.id == R.id.dress_details }
        assertEquals("3", nav.currentBackStackEntry!!.arguments!!.getString("dress_id"))

        // After going back, a pause and resume must not reopen the dress from the same intent.
        nav.popBackStack()
        main.pause().resume()
        idle()
        assertEquals(R.id.members, nav.currentDestination?.id)
    }

    @Test
    fun updateIsShownFrom75AndOpensTheStorePage() {
        storeMember("1", "THD")
        // Neither 74 nor "null" posts anything; 75 does.
        deliver("update", "74")
        deliver("update", "null")
        assertEquals(0, notifications.size)
        deliver("update", "75")
        assertEquals(1, notifications.size)
        // The tap opens this package's store page with ACTION_VIEW and a market URI.
        val store = shadowOf(tap("update")).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=" + app.packageName, store.dataString)
    }

    @Test
    fun eachTapKeepsItsOwnMessageAndASignatureMessageOpensThatAgreement() {
        storeMember("1", "THD")
        deliver("Dress", "3")
        deliver("Signature", "501")
        // Delivering a Signature message stores its agreement ID at once.
        assertEquals("501", AppPreferences.showSignature)
        // Tapping the Signature notification opens add signature with agreement 501, not the Dress
        // data.
        val nav = nav(tap("Signature"))
        waitUntil("add signature") { nav.currentDestination?.id == R.id.fragment_add_signature }
        assertEquals("501", nav.currentBackStackEntry!!.arguments!!.getString("agreement_id"))
    }

    @Test
    fun supplierSignsThePaymentItsNotificationAnnounces() {
        storeMember("3", "Supplier")
        deliver("PaymentsSignature", "2")
        assertEquals("2", AppPreferences.showPaymentSignature)
        tap("PaymentsSignature")
        // The tap shows an AlertDialog with a signature pad; one stroke and then the positive
        // button uploads it.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        draw(dialog.findViewById(R.id.payments_signature_view))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("upload") { ShadowToast.getTextOfLatestToast() == "Success" }
        // Success resets the waiting payment to "0", and the server stores the image under payment
        // 2's Signature value.
        assertEquals("0", AppPreferences.showPaymentSignature)
        assertTrue(server.signatures.containsKey(server.data.payments.first { it.ID == 2 }.Signature))
    }
}
