/*
 * Checks how SplashActivity and LoginActivity decide where a user goes. A stored member or a
 * successful sign-in leads to MainActivity with the member's extras; every other case stays on the
 * login screen. Sign-in is driven through the real views and through provider results fed back
 * with social. The toast each attempt shows is read with toastOf, which waits for a new toast, and
 * AppPreferences is read afterwards to see what was saved. The last test checks the password
 * encoding and the email rule in Utls directly.
 */
package com.prinelix.thehourdress

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserInfo
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder
import java.net.URLEncoder

class LoginTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun signIn(login: LoginActivity, email: String, password: String) {
        login.findViewById<TextView>(R.id.email_login_textfield).text = email
        login.findViewById<TextView>(R.id.password_login_textfield).text = password
        login.findViewById<TextView>(R.id.login_button).performClick()
    }

    @Test
    fun notificationLaunchOpensMainForStoredMemberElseLogin() {
        // A notification-style intent carrying a type and its data.
        val push = Intent(app, SplashActivity::class.java).putExtra("NotificationType", "Dress").putExtra("NotificationData", "3")
        val anonymous = shadowOf(Robolectric.buildActivity(SplashActivity::class.java, push).setup().get())
        assertEquals(LoginActivity::class.java.name, anonymous.nextStartedActivity.component!!.className)
        // The second nextStartedActivity is null, so LoginActivity is the only activity the splash
        // started.
        assertNull(anonymous.nextStartedActivity)

        storeMember("1", Constants.memberTypeAdmin)
        val splash = shadowOf(Robolectric.buildActivity(SplashActivity::class.java, push).setup().get())
        val main = splash.nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The notification extras reach MainActivity unchanged.
        assertEquals("Dress", main.getStringExtra("NotificationType"))
        assertEquals("3", main.getStringExtra("NotificationData"))
        assertNull(splash.nextStartedActivity)
    }

    @Test
    fun storedSessionOpensMainAtOnce() {
        storeMember("3", Constants.memberTypeSupplier)
        // The login screen forwards at once, before any input, and carries the stored member id
        // and type.
        val next = shadowOf(loginScreen()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("3", next.getStringExtra("member_id"))
        assertEquals(Constants.memberTypeSupplier, next.getStringExtra("member_type"))
    }

    @Test
    fun adminSignsInWithEmailAndPassword() {
        val login = loginScreen()
        assertEquals("Welcome Aisha Siddiqui!", toastOf { signIn(login, "aisha@thehourdress.test", "Aisha#2024") })
        // The answer's id, type and country are saved in AppPreferences.
        assertEquals(listOf("10", "THD", "2"), listOf(AppPreferences.memberID, AppPreferences.memberType, AppPreferences.countryID))
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("10", next.getStringExtra("member_id"))
        // LoginActivity finishes itself after starting MainActivity.
        assertTrue(login.isFinishing)
    }

    @Test
    fun signInRefusals() {
        val login = loginScreen()
        signIn(login, "", "x")
        // Empty fields are reported on the TextInputLayout of that field.
        assertEquals("This field can't be empty", login.findViewById<TextInputLayout>(R.id.email_login_textfield_layout).error)
        signIn(login, "maya@thehourdress.test", "")
        assertEquals("This field can't be empty", login.findViewById<TextInputLayout>(R.id.password_login_textfield_layout).error)
        // Refusals arrive as toasts: a wrong password, an unverified account, and a member type
        // outside the team and its suppliers.
        assertEquals("Wrong email or password", toastOf { signIn(login, "maya@thehourdress.test", "Layla#2024") })
        assertEquals("An email was sent to you, Please verify your account", toastOf { signIn(login, "dina@suppliers.test", "Dina#2024") })
        assertEquals("Hello Karim Nassar, This app is only designed for THD team and their suppliers",
            toastOf { signIn(login, "karim@clients.test", "Karim#2024") })
        // None of the refusals saves a member or starts an activity; memberID stays at 0.
        assertEquals("0", AppPreferences.memberID)
        assertNull(shadowOf(login).nextStartedActivity)
        // The same screen can still sign in after all those refusals.
        assertEquals("Welcome Layla Aoun!", toastOf { signIn(login, "layla@suppliers.test", "Layla#2024") })
        assertEquals(listOf("3", "Supplier", "1"), listOf(AppPreferences.memberID, AppPreferences.memberType, AppPreferences.countryID))
    }

    @Test
    fun socialSignInSendsTheProviderIdentity() {
        val auth = FirebaseAuth.getInstance()
        // addAccount ties a provider token to a user; the result fed back below carries that
        // token.
        auth.addAccount("fb-token-new", FirebaseUser("fb-7777", UserInfo("facebook.com", "new@fb.test", "New Person", null)))
        val login = loginScreen()
        // A provider identity the server does not know gets the create-account toast.
        assertEquals("To continue please create an account", toastOf { social(login, R.id.login_facebook, "access_token" to "fb-token-new") })

        // signOut clears the first user before the second account signs in.
        auth.signOut()
        auth.addAccount("g-token-admin", FirebaseUser("google-1001", UserInfo("google.com", "admin@thehourdress.test", "Rana Haddad", null)))
        val login2 = loginScreen()
        assertEquals("Welcome Rana Haddad!", toastOf { social(login2, R.id.login_google, "id" to "g-1", "id_token" to "g-token-admin") })
        assertEquals("1", AppPreferences.memberID)
        assertEquals(MainActivity::class.java.name, shadowOf(login2).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutProviderAccountNothingSignsIn() {
        val login = loginScreen()
        assertEquals("Authentication failed.", toastOf { social(login, R.id.login_facebook, "access_token" to "unknown") })
        social(login, R.id.login_google, "id" to "g-2", "id_token" to "unknown")
        // A Google result without extras, like one with an unknown token, signs no one in.
        social(login, R.id.login_google)
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals("0", AppPreferences.memberID)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun encodedPasswordReadsBackAfterTheQueryAndEmailRule() {
        for (password in listOf("Admin#2024", "a+b c&d=e/f?", "ümlaut€", "x")) {
            val sent = URLEncoder.encode(Utls.aesCBCencrypt(password, Constants.AESKey), "UTF-8")
            // The encoded text must contain no newline, since it is sent inside a query.
            assertFalse(sent.contains('\n'))
            // Each password survives encryption, URL encoding, URL decoding and decryption
            // unchanged, including +, &, / and non-ASCII characters.
            assertEquals(password, Utls.aesCBCdecrypt(URLDecoder.decode(sent, "UTF-8"), Constants.AESKey))
        }
        for (ok in listOf("a.b@x.co", "first+tag@mail.example.com", "o'neil@x.org")) assertTrue(ok, Utls.isValidEmailAddress(ok))
        // Plus signs and apostrophes in the local part pass. A missing dot, a one-letter top-level
        // domain, a space or a double dot is refused.
        for (bad in listOf("", "plain", "a@b", "a@b.c", "@x.com", "a b@x.com", "a@x..com")) assertFalse(bad, Utls.isValidEmailAddress(bad))
    }
}

/** Runs [action] and returns the text of the toast it leads to. */
internal fun AppTest.toastOf(action: () -> Unit): String {
    // Counting toasts before the action means a toast from an earlier step cannot satisfy the
    // wait.
    val shown = ShadowToast.shownToastCount()
    action()
    waitUntil("a toast") { ShadowToast.shownToastCount() > shown }
    return ShadowToast.getTextOfLatestToast()
}

/** Returns the provider's answer with [extras] for the sign-in that [button] starts. */
internal fun social(screen: Activity, button: Int, vararg extras: Pair<String, String>) {
    // Clicks the sign-in button, takes the intent it started, and answers it with RESULT_OK and
    // extras built from the pairs.
    screen.findViewById<TextView>(button).performClick()
    val asked = shadowOf(screen).nextStartedActivity
    shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, Intent().apply { extras.forEach { putExtra(it.first, it.second) } })
}
