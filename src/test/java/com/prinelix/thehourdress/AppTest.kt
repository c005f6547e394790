package com.prinelix.thehourdress

import android.content.Intent
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.prinelix.thehourdress.utls.AppPreferences
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer

/** Runs each test against a fresh stub server that the app is pointed at. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start().pointApp()
        FirebaseAuth.getInstance().signOut()
    }

    @After
    fun stopServer() = server.stop()

    /** Stores a signed-in member the way LoginActivity does. */
    fun storeMember(id: String, type: String, countryID: String = "1") {
        AppPreferences.init(RuntimeEnvironment.getApplication())
        AppPreferences.memberID = id
        AppPreferences.memberType = type
        AppPreferences.countryID = countryID
    }

    /** MainActivity as LoginActivity starts it for the stored member. */
    fun launchMain(intent: Intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        .putExtra("member_id", AppPreferences.memberID).putExtra("member_type", AppPreferences.memberType)
    ): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }

    /** Runs what is posted to the main thread, as a device's looper would. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the app's requests to the stub server finish and their callbacks run, until [done]. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}
