/*
 * Starts SplashActivity with no extras and checks that the activity it starts is LoginActivity. It
 * then builds LoginActivity from that same intent and checks that the email and password fields
 * are shown.
 */
package com.prinelix.thehourdress

import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherWithoutExtrasOpensLoginScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertTrue(login.findViewById<TextInputEditText>(R.id.email_login_textfield).isShown)
        assertTrue(login.findViewById<TextInputEditText>(R.id.password_login_textfield).isShown)
    }
}
