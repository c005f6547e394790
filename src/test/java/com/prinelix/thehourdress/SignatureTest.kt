/*
 * Covers signing an agreement from the toolbar. A MainActivity launched with
 * AppPreferences.showSignature set shows the signature item, selecting it opens the add signature
 * screen, and saving uploads the drawn pad to the stub server. The top-level draw helper, also
 * used for the payments dialog in PushTest, feeds a pad one stroke of touch events.
 */
package com.prinelix.thehourdress

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import com.prinelix.thehourdress.utls.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Signs on [pad] with one stroke, as a finger does. */
internal fun draw(pad: View) {
    val t = SystemClock.uptimeMillis()
    // Four events 20 ms apart along x 10, 60, 120 and 120, with y = x / 2 + 10, a diagonal from
    // (10, 15) to (120, 70).
    listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 120f)
        .forEachIndexed { i, (action, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, x / 2 + 10, 0)) }
}

class SignatureTest : AppTest() {

    /** An admin with agreement [agreement] waiting opens it from the toolbar's signature item. */
    private fun openFromToolbar(agreement: String): Pair<MainActivity, View> {
        storeMember("1", "THD")
        // Set before launch, so the menu shows the signature item from the start.
        AppPreferences.showSignature = agreement
        val main = launchMain().get()
        val item = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_signature)
        assertTrue(item.isVisible)
        // Calls the activity's handler directly instead of clicking the menu view.
        main.onOptionsItemSelected(item)
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        waitUntil("add signature") { host.navController.currentDestination?.id == R.id.fragment_add_signature }
        // Returns the activity and the root view of the add signature screen.
        return main to host.childFragmentManager.primaryNavigationFragment!!.requireView()
    }

    private fun save(screen: View) = screen.findViewById<View>(R.id.fragment_add_signature_save_btn).performClick()

    @Test
    fun memberSignsTheAgreementFromTheToolbar() {
        val (main, screen) = openFromToolbar("501")
        val pad = screen.findViewById<View>(R.id.fragment_add_signature_view)
        save(screen)
        assertEquals("Please sign above.", ShadowToast.getTextOfLatestToast())
        draw(pad)
        // Clear empties the pad again, so the next save is refused as well.
        screen.findViewById<View>(R.id.fragment_add_signature_clear_btn).performClick()
        // Reset so that the message checked next comes from a new toast.
        ShadowToast.reset()
        save(screen)
        assertEquals("Please sign above.", ShadowToast.getTextOfLatestToast())

        draw(pad)
        save(screen)
        waitUntil("upload") { ShadowToast.getTextOfLatestToast() == "Success" }
        // The server maps agreement 501 to a signature key and keeps the uploaded bytes under it.
        val stored = server.signatures[server.data.agreementSignatures[501]]!!
        // Bytes 1 to 3 of a PNG file spell "PNG".
        assertEquals("PNG", String(stored, 1, 3))
        // Success resets the pending agreement to "0", hides the toolbar item and returns to the
        // members screen.
        assertEquals("0", AppPreferences.showSignature)
        idle()
        assertFalse(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_signature).isVisible)
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.members, host.navController.currentDestination!!.id)
    }

    @Test
    fun aRefusedOrFailedUploadKeepsTheAgreementWaiting() {
        // The server refuses agreement 999.
        val (_, screen) = openFromToolbar("999")
        draw(screen.findViewById(R.id.fragment_add_signature_view))
        save(screen)
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "Something went wrong, please try later." }
        // A refusal keeps the agreement pending.
        assertEquals("999", AppPreferences.showSignature)
        // Stopping the server turns the next save into a network failure; the pad still holds the
        // stroke, so no redraw is needed.
        server.stop()
        ShadowToast.reset()
        save(screen)
        waitUntil("failure") { ShadowToast.getTextOfLatestToast() == "Something went wrong, please try later." }
        assertEquals("999", AppPreferences.showSignature)
    }
}
