/*
 * Drives the sign-up screen. It loads the country list into a spinner and checks the form fields
 * in a fixed order. It then sends the registration as one GET request, and the reply decides
 * between a toast and opening MainActivity. Google and Facebook sign-in go through Firebase, and
 * updateUI copies the signed-in profile into the form and keeps the Firebase uid in mGoogleID or
 * mFacebookID, which signup adds to the request. The chosen country reaches signup only through
 * AppPreferences, where the spinner listener writes it.
 */
package com.prinelix.thehourdress

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.prinelix.thehourdress.data.Country
import com.prinelix.thehourdress.data.Member
import com.prinelix.thehourdress.dialog.CountryDialog
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.DesignUtls
import com.prinelix.thehourdress.utls.Utls

import java.net.URLEncoder

import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

import org.json.JSONObject

/**
 * Has two paths, the manual form and social sign-in. The social path only prefills the fields and
 * IDs, so the user still has to submit through register_button.
 */
class RegisterActivity : AppCompatActivity() {


    private lateinit var rootScrollView: ScrollView
    private lateinit var googleBtn: MaterialButton
    private lateinit var facebookBtn: MaterialButton
    private lateinit var progressBar: ProgressBar

    private lateinit var facebookLoginBtn: LoginButton
    private lateinit var callbackManager: CallbackManager
    private lateinit var auth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Set only when the custom Facebook button is tapped and never reset. After that first tap,
     * every activity result, including Google's, is also handed to callbackManager.
     */
    private var isFacebook: Boolean = false
    /**
     * Counts consecutive failed signup requests. A success resets it to 0, the first failure
     * triggers one automatic retry, and the second failure shows an error and resets it.
     */
    var retryCounter = 0
    /**
     * Index 0 holds the placeholder Country. The register click treats position 0, or -1 when no
     * adapter was ever set, as no choice.
     */
    internal lateinit var countrySpinner: Spinner

    /**
     * Firebase uids from the last social sign-in, empty until updateUI fills them. signup appends
     * them to the URL as FaceBookUID and GoogleUID without URL-encoding.
     */
    private var mFacebookID = ""
    private var mGoogleID = ""
    /**
     * Set from the provider profile in updateUI and cleared again when a credential sign-in fails.
     */
    private var mEmail = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        rootScrollView = findViewById(R.id.register_root_scroll_view)
        progressBar = findViewById(R.id.register_progressbar)
        // Hidden here, but getAllCountries shows it again right away while the countries load.
        progressBar.visibility = View.GONE
        // Must run before any preference is read or written; signup and setupCountriesSpinner call
        // it again before their own access.
        AppPreferences.init(this)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        countrySpinner = findViewById(R.id.country_spinner)
        // Needs progressBar and countrySpinner already assigned, since it touches both and they
        // are lateinit.
        getAllCountries()
        // Hides the keyboard on any touch of the scroll view.
        rootScrollView.setOnTouchListener { v, event ->

            DesignUtls.hideKeyboard(rootScrollView, applicationContext)

            // Returning false leaves the touch unconsumed, so the scroll view still scrolls
            // normally.
            false


        }


        val countryLayout = findViewById<LinearLayout>(R.id.country_layout)
        countryLayout.setOnClickListener {
            // The dialog is only shown; nothing in this class reads a result back from it.
            val countryDialog = CountryDialog()
            countryDialog.show(supportFragmentManager, "TAG")
        }

        findViewById<TextView>(R.id.register_goto_login).setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            // Finishing keeps this screen off the back stack once the user moves to login.
            finish()
        }
        // Checks run in this order: name empty, email empty, mobile empty, email format, country,
        // password empty, password length. The first failing check sets its message and stops. For
        // example, an empty mobile together with a malformed email shows only the mobile error.
        findViewById<MaterialButton>(R.id.register_button).setOnClickListener {

            val nameField = findViewById<TextInputEditText>(R.id.fullname_register_textfield)
            if (nameField.text!!.isEmpty()) {
                val fullnameLayout = findViewById<TextInputLayout>(R.id.fullname_register_layout)
                fullnameLayout.error = "This field can't be empty"
            } else {
                val emailField = findViewById<TextInputEditText>(R.id.email_register_textfield)
                if (emailField.text!!.isEmpty()) {
                    val emailLayout =
                        findViewById<TextInputLayout>(R.id.email_register_textfield_layout)
                    emailLayout.error = "This field can't be empty"
                } else {
                    val mobileField = findViewById<TextInputEditText>(R.id.mobile_register_textfield)
                    if(mobileField.text!!.isEmpty()){
                        val mobileLayout = findViewById<TextInputLayout>(R.id.mobile_register_layout)
                        mobileLayout.error = "This field can't be empty"
                    }else{
                        if (!Utls.isValidEmailAddress(findViewById<TextInputEditText>(R.id.email_register_textfield).text!!.toString())) {
                            val emailLayout =
                                findViewById<TextInputLayout>(R.id.email_register_textfield_layout)
                            emailLayout.error = "Please enter a valid email"
                        } else if (countrySpinner.selectedItemPosition <= 0) {
                            Toast.makeText(this, "Please select a country", Toast.LENGTH_LONG).show()
                        } else {
                            val passwordField =
                                findViewById<TextInputEditText>(R.id.password_register_textfield)
                            if (passwordField.text!!.isEmpty()) {
                                val passwordLayout =
                                    findViewById<TextInputLayout>(R.id.password_register_layout)
                                passwordLayout.error = "This field can't be empty"

                            } else {

                                // length() counts characters, so five characters are rejected here
                                // and six pass.
                                if (findViewById<TextInputEditText>(R.id.password_register_textfield).length() < 6) {
                                    val passwordLayout =
                                        findViewById<TextInputLayout>(R.id.password_register_layout)
                                    passwordLayout.error = "Password should be > 6 chars"

                                } else {

                                    // Shown until the signup callback hides it in each reply
                                    // branch, or until the second failure gives up.
                                    progressBar.visibility = View.VISIBLE

                                    DesignUtls.hideKeyboard(findViewById<MaterialButton>(R.id.register_button),applicationContext)
                                    // Errors from earlier attempts are cleared only once every
                                    // check has passed.
                                    val passwordLayout =
                                        findViewById<TextInputLayout>(R.id.password_register_layout)
                                    passwordLayout.error = null

                                    val emailLayout =
                                        findViewById<TextInputLayout>(R.id.email_register_textfield_layout)
                                    emailLayout.error = null

                                    val fullnameLayout =
                                        findViewById<TextInputLayout>(R.id.fullname_register_layout)
                                    fullnameLayout.error = null

                                    val mobileLayout =
                                        findViewById<TextInputLayout>(R.id.mobile_register_layout)
                                    mobileLayout.error = null




                                    var name =
                                        findViewById<TextInputEditText>(R.id.fullname_register_textfield).text!!.toString()
                                    var email =
                                        findViewById<TextInputEditText>(R.id.email_register_textfield).text!!.toString()
                                    var mobile =
                                        findViewById<TextInputEditText>(R.id.mobile_register_textfield).text!!.toString()
                                    var password =
                                        findViewById<TextInputEditText>(R.id.password_register_textfield).text!!.toString()
                                    // Values are passed as typed; only the password is trimmed,
                                    // inside signup.
                                    signup(name, email, mobile, password)
                                }
                            }
                        }

                    }

                }
            }


        }
        setUpAuth()
    }

    /**
     * Encrypts the trimmed password with Utls.aesCBCencrypt and Constants.AESKey, URL-encodes it
     * with the name, email and mobile, and sends everything as query parameters of one GET
     * relative to Constants.baseUrl. The trimmed reply body is read as a code: "0" means the email
     * or mobile is taken, "1" means created and the form is cleared, and "-1" is a server error.
     * Any other body is parsed as member JSON. A transport failure calls signup again once, with
     * the current field text.
     */
    @SuppressLint("CheckResult")
    internal fun signup(name: String, email: String, mobile: String, password: String) {
        val encryptedPassword = Utls.aesCBCencrypt(password.trim(), Constants.AESKey)
        // Encoded because the cipher text goes straight into the query string.
        val encryptedPasswordURL = URLEncoder.encode(encryptedPassword, "UTF-8")

        var member: Member? = null
        AppPreferences.init(this)
        // CountryID comes from AppPreferences, last written by the spinner listener. The social
        // IDs stay empty unless updateUI ran first.
        val url =
            "SignupApple?FullName=" + URLEncoder.encode(name, "UTF-8") + "&Email=" + URLEncoder.encode(email, "UTF-8") + "&AppleUID=&Mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&FaceBookUID=" + mFacebookID + "&GoogleUID=" + mGoogleID + "&Password=" + encryptedPasswordURL + "&CountryID=" + (AppPreferences.countryID)
        // Set before every request, because FuelManager.instance is shared and getAllCountries
        // sets the same value.
        FuelManager.instance.basePath = Constants.baseUrl
        // Logs the URL only up to "&Password=", so the encrypted password is left out of the log.
        Utls.print("url", Constants.baseUrl + url.substringBefore("&Password="))
        url.httpGet().responseString { request, response, result ->
            when (result) {
                is Result.Success -> {
                    retryCounter = 0
                    val data = result.get()
                    Utls.print("data", data)
                    // Hidden once for every successful reply, before the body is inspected.
                    progressBar.visibility = View.GONE
                    // Trimmed so a trailing newline or space still matches the code.
                    if (data.trim() == "0") {
                        runOnUiThread {
                            Toast.makeText(applicationContext, "Email or mobile already exists", Toast.LENGTH_LONG)
                                .show()

                        }
                    }
                    else if (data.trim() == "1") {
                        runOnUiThread {
                            Toast.makeText(applicationContext, "Signup Success, please verify your account", Toast.LENGTH_LONG)
                                .show()
                            findViewById<TextInputEditText>(R.id.fullname_register_textfield).setText("")
                            findViewById<TextInputEditText>(R.id.mobile_register_textfield).setText("")
                            findViewById<TextInputEditText>(R.id.email_register_textfield).setText("")
                            findViewById<TextInputEditText>(R.id.password_register_textfield).setText("")
                        }

                    } else if (data.trim() == ("-1")) {
                        runOnUiThread {
                            Toast.makeText(applicationContext, " Something went wrong, please try later.", Toast.LENGTH_LONG)
                                .show()
                        }

                    } else {
                        try {
                            Utls.print("data", "data received")
                            // Expects an object with a "Member" array. Each pass overwrites
                            // member, so with several entries only the last one is used.
                            val memberArray = JSONObject(data).getJSONArray("Member")

                            val count = memberArray.length()

                            for (i in 0 until count) {
                                val oneObjectsItem = memberArray.getJSONObject(i)
                                val id = oneObjectsItem.optString("ID")
                                val fullname = oneObjectsItem.optString("FullName")
                                val mobile = oneObjectsItem.optString("Mobile")
                                val email = oneObjectsItem.optString("Email")
                                val address = oneObjectsItem.optString("Address")
                                val creationDate = oneObjectsItem.optString("CreationDate")
                                val type = oneObjectsItem.optString("Type")
                                val countryID = oneObjectsItem.optString("CountryID")
                                // The eighth constructor argument is always passed as an empty
                                // string here.
                                member = Member(
                                    id,
                                    fullname,
                                    mobile,
                                    email,
                                    address,
                                    creationDate,
                                    type,
                                    "",
                                    countryID)
                            }
                            runOnUiThread {

                                // Only supplier or admin members are stored and forwarded to
                                // MainActivity. For any other type the callback shows nothing and
                                // the screen stays open.
                                if (member!!.memberType == Constants.memberTypeSupplier
                                    || member!!.memberType == Constants.memberTypeAdmin
                                ) {

                                    // Saved to preferences and also sent as extras, so
                                    // MainActivity gets the id and type both ways.
                                    AppPreferences.memberID = member!!.id
                                    AppPreferences.memberType = member!!.memberType

                                    Toast.makeText(applicationContext, "Welcome ${member!!.name}!", Toast.LENGTH_LONG)
                                        .show()
                                    val intent = Intent(this, MainActivity::class.java)
                                    intent.putExtra("member_id",member!!.id)
                                    intent.putExtra("member_type",member!!.memberType)
                                    startActivity(intent)
                                    finish()

                                }

                            }
                        } catch (jsonException: Exception) {

                            // Parse errors land here and hide the progress bar again before
                            // showing a generic message.
                            runOnUiThread {
                                progressBar.visibility = View.GONE
                                Toast.makeText(applicationContext, "Something went wrong, please try later.", Toast.LENGTH_LONG)

                                    .show()

                            }

                        }

                    }


                }
                is Result.Failure -> {
                    // Incremented first, so the first failure gives 1 and retries, while the
                    // second gives 2 and stops.
                    retryCounter += 1

                    runOnUiThread {
                        if (retryCounter > 1) {
                            retryCounter = 0
                            progressBar.visibility = View.GONE
                            Toast.makeText(applicationContext, "Something went wrong, please try later.", Toast.LENGTH_LONG)
                                .show()
                        } else {

                            // The retry reads the fields again, so edits made in the meantime are
                            // sent; the progress bar stays visible throughout.
                            var name =
                                findViewById<TextInputEditText>(R.id.fullname_register_textfield).text!!.toString()
                            var email =
                                findViewById<TextInputEditText>(R.id.email_register_textfield).text!!.toString()
                            var mobile =
                                findViewById<TextInputEditText>(R.id.mobile_register_textfield).text!!.toString()
                            var password =
                                findViewById<TextInputEditText>(R.id.password_register_textfield).text!!.toString()
                            signup(name, email, mobile, password)
                        }

                    }


                }
            }
        }
    }


    /**
     * Binds the social buttons and creates the Google client, the Facebook callback and the
     * FirebaseAuth instance. onCreate calls it last, so auth is ready before onStart reads it. The
     * Material Facebook button only sets isFacebook and forwards the tap to the SDK LoginButton
     * through performClick, so onActivityResult will pass the result to the Facebook SDK.
     */
    private fun setUpAuth() {
        facebookLoginBtn = findViewById(R.id.fb_register_button)
        facebookBtn = findViewById(R.id.register_facebook)
        googleBtn = findViewById(R.id.register_google)

        facebookBtn.setOnClickListener {

            isFacebook = true
            facebookLoginBtn.performClick()

        }
        googleBtn.setOnClickListener {
            signInGoogle()
        }
        setGoogle()
        setFaceBook()
        auth = FirebaseAuth.getInstance()
    }

    /**
     * Launches Google's sign-in activity under RC_SIGN_IN; the chosen account comes back in
     * onActivityResult.
     */
    private fun signInGoogle() {
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Request code that onActivityResult matches to recognise the Google result.
     */
    private val RC_SIGN_IN = 1
    /**
     * On every start, if Firebase still holds a signed-in user from an earlier session, the form
     * is prefilled from that user without a new sign-in.
     */
    override fun onStart() {
        super.onStart()
        val currentUser = auth.currentUser
        if (currentUser != null) {
            updateUI(currentUser)
        }
    }

    /**
     * Requests an ID token for the default web client id, which firebaseAuthWithGoogle needs to
     * build the Firebase credential, plus the account email.
     */
    private fun setGoogle() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    /**
     * Initializes the Facebook SDK and creates the callbackManager that onActivityResult feeds. It
     * asks for the email and public_profile permissions. On success the access token goes to
     * handleFacebookAccessToken; cancel and error are only logged.
     */
    private fun setFaceBook() {
        FacebookSdk.sdkInitialize(applicationContext)
        callbackManager = CallbackManager.Factory.create()
        facebookLoginBtn.setReadPermissions("email", "public_profile")
        facebookLoginBtn.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                Utls.print("facebook", "facebook:onSuccess:$loginResult")
                handleFacebookAccessToken(loginResult.accessToken)
            }

            override fun onCancel() {
                Utls.print("facebook", "facebook:onCancel")
            }

            override fun onError(error: FacebookException) {

                Utls.print("facebook", "facebook:onError $error")
            }
        })
    }

    /**
     * A Google result is recognised by RC_SIGN_IN, and a failed Google sign-in is only logged.
     * Facebook results are forwarded whenever isFacebook is set, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)
                firebaseAuthWithGoogle(account!!)
            } catch (e: ApiException) {
                Utls.print("google", "Google sign in failed")
            }
        }

        if (isFacebook) {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential and signs in. On success it prefills
     * the form through updateUI. On failure it shows a snackbar and clears mEmail and mGoogleID,
     * so no stale Google uid is sent with the next signup.
     */
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        Utls.print("google", "firebaseAuthWithGoogle:" + acct.id!!)
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    Utls.print("google", "signInWithCredential:success:" + acct.id!!)
                    val user = auth.currentUser
                    if (user != null) {
                        updateUI(user)

                    }
                } else {
                    Utls.print("google", "signInWithCredential:failure:" + task.exception)
                    Snackbar.make(findViewById<ScrollView>(R.id.register_root_scroll_view), "Authentication Failed.", Snackbar.LENGTH_SHORT).show()
                    mEmail = ""
                    mGoogleID = ""
                }

            }
    }

    /**
     * Turns the Facebook access token into a Firebase credential and signs in. On success it calls
     * updateUI. On failure it shows a toast and clears mEmail and mFacebookID.
     */
    private fun handleFacebookAccessToken(token: AccessToken) {

        Utls.print("facebook", "handleFacebookAccessToken:$token")

        val credential = FacebookAuthProvider.getCredential(token.token)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    Utls.print("facebook", "signInWithCredential:success")
                    val user = auth.currentUser
                    if (user != null) {
                        updateUI(user)

                    }
                } else {

                    Utls.print("facebook", "signInWithCredential:failure ${task.exception}")
                    Toast.makeText(baseContext, "Authentication failed.",
                        Toast.LENGTH_SHORT).show()
                    mEmail = ""
                    mFacebookID = ""
                }

            }
    }

    /**
     * Walks every linked provider of the Firebase user. For a Facebook or Google entry it stores
     * user.uid, the Firebase uid and not the provider's own id, in the matching field, and copies
     * the name, email and phone into the form. With both providers linked, both IDs are set and
     * the form shows whichever entry comes later. Each matched profile must carry an email because
     * of the !! on it.
     */
    private fun updateUI(user: FirebaseUser) {
        for (profile in user.providerData) {

            if (profile.providerId == FacebookAuthProvider.PROVIDER_ID) {
                mFacebookID = user.uid
                mEmail = profile.email!!
                Log.e("uid", mGoogleID)
                Log.e("uidFaceBool", mFacebookID)
                Log.e("email", mEmail)
                findViewById<TextInputEditText>(R.id.fullname_register_textfield).setText(profile.displayName)
                findViewById<TextInputEditText>(R.id.email_register_textfield).setText(profile.email)
                findViewById<TextInputEditText>(R.id.mobile_register_textfield).setText(profile.phoneNumber)


            } else if (profile.providerId == GoogleAuthProvider.PROVIDER_ID) {
                mEmail = profile.email!!
                mGoogleID = user.uid
                Log.e("uid", mGoogleID)
                Log.e("uidFaceBool", mFacebookID)
                Log.e("email", mEmail)
                findViewById<TextInputEditText>(R.id.fullname_register_textfield).setText(profile.displayName)
                findViewById<TextInputEditText>(R.id.email_register_textfield).setText(profile.email)
                findViewById<TextInputEditText>(R.id.mobile_register_textfield).setText(profile.phoneNumber)

            }

        }


    }
    /**
     * Shows the progress bar and requests the full country list. On a good reply it builds a list
     * that starts with a placeholder and hands it to setupCountriesSpinner. On a failure, a "-1"
     * reply or a parse error it only hides the progress bar, so no adapter is set and the register
     * check keeps rejecting the country. responseString with a handler queues the request and
     * returns, so runBlocking does not wait for the reply.
     */
    private fun getAllCountries() {
        progressBar.visibility = View.VISIBLE

        var countries = ArrayList<Country>()
        FuelManager.instance.basePath = Constants.baseUrl
        runBlocking {

            async {
                    "GetAllCountries?SearchString=&Language=1&LoadIndex=0".httpGet().responseString { request, response, result ->
                        when (result) {
                            is Result.Success -> {
                                val data = result.get()
                                // A "-1" body signals a server-side error and is treated like a
                                // failure.
                                if (data.trim() != ("-1")) {
                                    //data received
                                    try {
                                        val countryArray = JSONObject(data).getJSONArray("Countries")
                                        // Placed at index 0 with ID "0", which is why the listener
                                        // and the register check treat position 0 as no choice.
                                        var default = Country("0", "Select a Country")
                                        countries.add(default)


                                        var count = countryArray.length()

                                        for (i in 0..count - 1) {
                                            val oneObjectsItem = countryArray.getJSONObject(i)

                                            val id = oneObjectsItem.optString("ID")
                                            val title = oneObjectsItem.optString("Title")


                                            countries.add(Country(id, title))

                                        }
                                        runOnUiThread {
                                            if (countries.size == 0) {
                                                countrySpinner.visibility = View.GONE
                                            } else {
                                                countrySpinner.visibility = View.VISIBLE
                                                setupCountriesSpinner(countries)
                                            }
                                            progressBar.visibility = View.GONE

                                        }

                                    } catch (jsonException: Exception) {
                                        Utls.print("err", jsonException.toString())
                                        runOnUiThread {
                                            progressBar.visibility = View.GONE
                                        }
                                    }
                                } else {
                                    runOnUiThread {
                                        progressBar.visibility = View.GONE
                                    }
                                }
                            }
                            is Result.Failure -> {
                                runOnUiThread {
                                    progressBar.visibility = View.GONE

                                }
                                val ex = result.getException()
                                Utls.print("error", ex.toString())

                            }
                        }
                    }
            }
        }
    }

    internal fun setupCountriesSpinner(countries: List<Country>) {
        AppPreferences.init(this)
        var adapter = ArrayAdapter(this, R.layout.select_country_spinner_item, countries)
        countrySpinner.adapter = adapter
        countrySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>, view: View?, pos: Int,
                id: Long) {
                // the first entry is the "Select a Country" placeholder
                if(pos == 0){
                    AppPreferences.countryID = "1"
                }else{
                    val country = parent.selectedItem as Country
                    // Worked example: "5" becomes 5.0, then 5, then "5". A non-numeric ID would
                    // throw NumberFormatException here, so IDs from the server must be numeric.
                    AppPreferences.countryID = country.ID.toDouble().toInt().toString()
                    Log.e("country", country.ID.toDouble().toInt().toString())
                }

            }
        }
    }
}
