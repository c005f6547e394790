/*
 * Exercises RegisterActivity sign-up against the stub server: field checks, country choice, social
 * prefill, and the country picker dialog on both the sign-up screen and the main toolbar. Each
 * test builds the screen through signupScreen, drives fields by id with the small extension
 * helpers, and reads errors, toasts and server.data. Picking a country writes
 * AppPreferences.countryID and recreates the activity, so tests keep the ActivityController and
 * call get() again for the new instance.
 */
package com.prinelix.thehourdress

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserInfo
import com.prinelix.thehourdress.dialog.CountryDialog
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class RegisterTest : AppTest() {

    /**
     * The three spinner entries are the prompt and two countries; waiting for them shows the
     * country request has been answered.
     */
    private fun signupScreen(): ActivityController<RegisterActivity> = Robolectric.buildActivity(RegisterActivity::class.java).setup().also { c ->
        waitUntil("countries") { c.get().findViewById<Spinner>(R.id.country_spinner).adapter?.count == 3 }
    }

    private fun RegisterActivity.fill(vararg fields: Pair<Int, String>) = fields.forEach { findViewById<TextView>(it.first).text = it.second }
    private fun RegisterActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Reads the error set on the TextInputLayout, which is null when there is none.
     */
    private fun RegisterActivity.error(id: Int) = findViewById<TextInputLayout>(id).error
    private fun RegisterActivity.register() = findViewById<View>(R.id.register_button).performClick()
    /**
     * idle lets the spinner's selection listener run before the next action.
     */
    private fun RegisterActivity.country(position: Int) { findViewById<Spinner>(R.id.country_spinner).setSelection(position); idle() }

    /** The country list of [dialog] once loaded: (name, marked) per row. */
    private fun rows(dialog: CountryDialog): List<Pair<String, Boolean>> {
        // Waits for both the adapter items and two laid-out rows before view holders are read.
        waitUntil("country rows") { dialog.recyclerView.adapter?.itemCount == 2 && dialog.recyclerView.childCount == 2 }
        // Pairs each country name with whether its check mark is visible.
        return (0 until 2).map { dialog.recyclerView.findViewHolderForAdapterPosition(it)!!.itemView }
            .map { it.findViewById<TextView>(R.id.item_country_tv).text.toString() to (it.findViewById<View>(R.id.item_country_tv_iv).visibility == View.VISIBLE) }
    }

    private fun pick(dialog: CountryDialog, position: Int) =
        dialog.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.item_country_layout).performClick()

    /**
     * single fails unless exactly one CountryDialog is attached.
     */
    private fun FragmentManager.countryDialog() = fragments.filterIsInstance<CountryDialog>().single()

    @Test
    fun signUpCreatesAnUnverifiedMember() {
        val screen = signupScreen().get()
        // Position 0 is the prompt, so country(2) below picks UAE.
        assertEquals(listOf("Select a Country", "Lebanon", "UAE"), (0 until 3).map { screen.findViewById<Spinner>(R.id.country_spinner).adapter.getItem(it).toString() })
        screen.fill(R.id.fullname_register_textfield to "Sara Daher", R.id.email_register_textfield to "sara@suppliers.test",
            R.id.mobile_register_textfield to "+971509990000", R.id.password_register_textfield to "Sara#2024")
        screen.country(2)
        assertEquals("Signup Success, please verify your account", toastOf { screen.register() })
        val sara = server.data.members.single { it.Email == "sara@suppliers.test" }
        // The new member is a Supplier with Status "Email", country 2, and the password stored as
        // typed.
        assertEquals(listOf("Supplier", "Email", 2, "Sara#2024"), listOf(sara.Type, sara.Status, sara.CountryID, sara.Password))
        // A successful sign-up clears all four fields.
        assertEquals(listOf("", "", "", ""), listOf(R.id.fullname_register_textfield, R.id.email_register_textfield,
            R.id.mobile_register_textfield, R.id.password_register_textfield).map { screen.text(it) })
    }

    @Test
    fun signUpChecksEachFieldInOrderThenTakenEmail() {
        val screen = signupScreen().get()
        // Each click reports only the first failure, in this order: name, email empty, mobile,
        // email format, country, password empty, password length, then the server's duplicate
        // check.
        screen.register()
        assertEquals("This field can't be empty", screen.error(R.id.fullname_register_layout))
        screen.fill(R.id.fullname_register_textfield to "Sara Daher")
        screen.register()
        assertEquals("This field can't be empty", screen.error(R.id.email_register_textfield_layout))
        // This email passes the empty check but fails the format check once mobile is filled.
        screen.fill(R.id.email_register_textfield to "sara@suppliers")
        screen.register()
        assertEquals("This field can't be empty", screen.error(R.id.mobile_register_layout))
        screen.fill(R.id.mobile_register_textfield to "+96170000001")
        screen.register()
        assertEquals("Please enter a valid email", screen.error(R.id.email_register_textfield_layout))
        screen.fill(R.id.email_register_textfield to "sara@suppliers.test")
        // A missing country is reported by a toast, not a field error.
        assertEquals("Please select a country", toastOf { screen.register() })
        screen.country(1)
        screen.register()
        assertEquals("This field can't be empty", screen.error(R.id.password_register_layout))
        // Five characters are rejected; six pass below.
        screen.fill(R.id.password_register_textfield to "12345")
        screen.register()
        assertEquals("Password should be > 6 chars", screen.error(R.id.password_register_layout))
        val members = server.data.members.size
        screen.fill(R.id.password_register_textfield to "123456")
        // All local checks pass, the server reports the email or mobile as taken, and no member is
        // added.
        assertEquals("Email or mobile already exists", toastOf { screen.register() })
        assertEquals(members, server.data.members.size)
    }

    @Test
    fun socialIdentityFillsTheFormAndItsSignUpOpensMain() {
        // Registers a Facebook identity with its UID, email, name and mobile for that token.
        FirebaseAuth.getInstance().addAccount("fb-token-sara", FirebaseUser("fb-5150", UserInfo("facebook.com", "sara@fb.test", "Sara Fb", "+96171555555")))
        val screen = signupScreen().get()
        social(screen, R.id.register_facebook, "access_token" to "fb-token-sara")
        // Name, email and mobile come from the identity; password and country still need entering.
        assertEquals(listOf("Sara Fb", "sara@fb.test", "+96171555555"),
            listOf(R.id.fullname_register_textfield, R.id.email_register_textfield, R.id.mobile_register_textfield).map { screen.text(it) })
        screen.fill(R.id.password_register_textfield to "Sara#2024")
        screen.country(1)
        assertEquals("Welcome Sara Fb!", toastOf { screen.register() })
        // The member is stored with the Facebook UID, the session is saved as a supplier, and
        // MainActivity starts.
        val sara = server.data.members.single { it.FaceBookUID == "fb-5150" }
        assertEquals(listOf(sara.ID.toString(), Constants.memberTypeSupplier), listOf(AppPreferences.memberID, AppPreferences.memberType))
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun countryPickerStoresTheChoiceAndRecreatesTheScreen() {
        val signup = signupScreen()
        val before = signup.get()
        before.findViewById<View>(R.id.country_layout).performClick()
        idle()
        val dialog = before.supportFragmentManager.countryDialog()
        // Lebanon is marked when the dialog opens.
        assertEquals(listOf("Lebanon" to true, "UAE" to false), rows(dialog))
        pick(dialog, 1)
        // Picking UAE stores "2" straight away.
        assertEquals("2", AppPreferences.countryID)
        idle()
        // After idle the controller holds a new activity, so the screen was recreated.
        assertNotSame(before, signup.get())

        // An admin with country 2 stored, so the toolbar shows ic_uae.
        storeMember("1", Constants.memberTypeAdmin, "2")
        val main = launchMain()
        // A lambda, because each recreation brings a new toolbar.
        val icon = { main.get().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_country).icon!! }
        assertEquals(R.drawable.ic_uae, shadowOf(icon()).createdFromResId)
        shadowOf(main.get()).clickMenuItem(R.id.action_country)
        idle()
        val first = main.get()
        // Opened from the toolbar, the dialog is attached to the nav host's child fragment
        // manager.
        val fromToolbar = (first.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!).childFragmentManager.countryDialog()
        assertEquals(listOf("Lebanon" to false, "UAE" to true), rows(fromToolbar))
        pick(fromToolbar, 0)
        idle()
        assertEquals("1", AppPreferences.countryID)
        assertNotSame(first, main.get())
        assertEquals(R.drawable.ic_leb, shadowOf(icon()).createdFromResId)
    }

    @Test
    fun countrySheetHidesItsSpinnerOnAnErrorAndMayCloseBeforeTheAnswer() {
        val screen = signupScreen().get()
        val currencies = synchronized(server) { server.data.currencies.toList().also { server.data.currencies.clear() } } // every answer is now the error body "-1"
        screen.findViewById<View>(R.id.country_layout).performClick()
        idle()
        val failed = screen.supportFragmentManager.countryDialog()
        // On the error answer the spinner hides even though no rows arrived.
        waitUntil("the error answer") { failed.progressBar.visibility == View.GONE }
        failed.dismiss()

        synchronized(server) { server.data.currencies.addAll(currencies) }
        screen.findViewById<View>(R.id.country_layout).performClick()
        // Attaches the dialog at once, so it can be dismissed before its request answers.
        screen.supportFragmentManager.executePendingTransactions()
        screen.supportFragmentManager.countryDialog().dismiss()
        screen.supportFragmentManager.executePendingTransactions()
        // The sleep lets the background request finish; idle then delivers its answer to the
        // dismissed dialog, and the test passes if nothing throws.
        Thread.sleep(500)
        idle()
    }
}
