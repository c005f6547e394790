/*
 * Signs a member in with email and password, or through Google or Facebook via Firebase, then asks
 * the backend's login endpoint for the member and opens MainActivity for supplier or admin
 * accounts. onCreate first jumps straight to MainActivity when AppPreferences already holds a
 * member ID and type, and otherwise wires up the buttons. The social paths run from
 * onActivityResult through firebaseAuthWithGoogle, or from the Facebook callback through
 * handleFacebookAccessToken, then into updateUI and finally login. updateUI fills the shared
 * fields mFacebookID, mGoogleID, mEmail, mFullName and mMobile from the Firebase user, and login
 * reads the two IDs both to build its URL and to choose its "not found" message. A successful
 * login stores the country, member ID and type in AppPreferences, which the next onCreate reads.
 */
package com.prinelix.thehourdress

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.ScrollView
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
import com.prinelix.thehourdress.data.Member
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.DesignUtls
import com.prinelix.thehourdress.utls.Utls
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    private lateinit var rootScrollView: ScrollView
    private lateinit var gotoSignup: TextView
    private  lateinit var facebookLoginBtn : LoginButton
    private  lateinit var facebookBtn : MaterialButton
    private  lateinit var googleBtn : MaterialButton
    /**
     * Set true only by the custom Facebook button; onActivityResult passes results to the Facebook
     * CallbackManager only while it is true, so the Google and email paths reset it to false.
     */
    private var isFacebook = false
    private var googleSignInClient: GoogleSignInClient? = null
    private lateinit var auth: FirebaseAuth
    private var callbackManager: CallbackManager? = null
    /**
     * Holds the Firebase user uid, not a Facebook account id, once updateUI sees a facebook.com
     * provider; empty means no Facebook login, and login appends it to the URL as FaceBookUID
     * without encoding.
     */
    var mFacebookID = ""
    /**
     * Same as mFacebookID but filled for the google.com provider and sent as GoogleUID.
     */
    var mGoogleID =""
    private var mEmail =""
    private var mFullName =""
    private var mMobile =""
    /**
     * Request code that links the Google sign-in intent started in signInGoogle to the check in
     * onActivityResult.
     */
    private val RC_SIGN_IN = 1
    lateinit var progressBar: ProgressBar
    /**
     * Counts consecutive failed requests: the first failure retries once, the second resets it to
     * 0 and gives up, and any success also resets it to 0.
     */
    var retryCounter = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        rootScrollView = findViewById(R.id.login_root_scroll_view)
        progressBar =  findViewById(R.id.login_progressbar)
        progressBar.visibility = View.GONE
        // init must run before memberID and memberType are read just below.
        AppPreferences.init(this)
        // Auto-login needs both values present, an ID other than "0" and a non-empty type;
        // finish() does not return from onCreate, so the rest of the setup below still runs.
        if (AppPreferences.memberID != null && AppPreferences.memberType != null
            && AppPreferences.memberID != "0" && AppPreferences.memberType != ""
        ) {
            val intent = Intent(this@LoginActivity, MainActivity::class.java)
            intent.putExtra("member_id", AppPreferences.memberID!!)
            intent.putExtra("member_type", AppPreferences.memberType!!)
            Utls.print("memb", AppPreferences.memberID!!)
            startActivity(intent)
            finish()
        }
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        gotoSignup = findViewById(R.id.login_goto_register)
        gotoSignup.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
            finish()
        }
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls after the
        // keyboard is hidden.
        rootScrollView.setOnTouchListener { view, motionEvent ->
            DesignUtls.hideKeyboard(rootScrollView, applicationContext)
            return@setOnTouchListener false
        }

        // Validates the email first and checks the password only when the email is non-empty, so
        // at most one field error is shown per click.
        findViewById<MaterialButton>(R.id.login_button).setOnClickListener {
            val emailLayout = findViewById<TextInputLayout>(R.id.email_login_textfield_layout)
            val emailText = findViewById<TextInputEditText>(R.id.email_login_textfield)
            if (emailText.text!!.isEmpty()) {
                emailLayout.setError("This field can't be empty")

            } else {
                val passwordLayout =
                    findViewById<TextInputLayout>(R.id.password_login_textfield_layout)
                val passwordText = findViewById<TextInputEditText>(R.id.password_login_textfield)
                if (passwordText.text!!.isEmpty()) {
                    passwordLayout.setError("This field can't be empty")
                } else {
                    // Clearing both social IDs makes login send empty FaceBookUID and GoogleUID,
                    // and makes a "0" reply show the wrong email or password message.
                    isFacebook = false;
                    mFacebookID=""
                    mGoogleID=""
                    progressBar.visibility = View.VISIBLE
                    val button: MaterialButton = findViewById<MaterialButton>(R.id.login_button)
                    DesignUtls.hideKeyboard(button, this.applicationContext)
                    findViewById<TextInputLayout>(R.id.password_login_textfield_layout).error = null
                    findViewById<TextInputLayout>(R.id.email_login_textfield_layout).error = null
                    val email =
                        findViewById<TextInputEditText>(R.id.email_login_textfield).text!!.toString().trim()
                    val password = findViewById<TextInputEditText>(R.id.password_login_textfield).text!!.toString();
                    // Email login sends no full name or mobile; those are passed only by updateUI
                    // for social logins.
                    login(email, password,"","")

                }
            }

        }
        facebookLoginBtn = findViewById(R.id.fb_login_button)
        facebookBtn = findViewById(R.id.login_facebook)
        googleBtn = findViewById(R.id.login_google)
        // Forwards the click to the SDK's LoginButton, whose callback is registered in
        // setFaceBook.
        facebookBtn.setOnClickListener {
            isFacebook = true;
            facebookLoginBtn.performClick()
        }
        googleBtn.setOnClickListener{
            isFacebook = false;
            signInGoogle()
        }
        // Both setup calls need the views found above; auth is assigned here, before onStart reads
        // it.
        setGoogle()
        setFaceBook()
        auth = FirebaseAuth.getInstance()
    }

    /**
     * Builds a GET request to the LoginNewApple endpoint and handles its reply on Fuel's callback;
     * the response branches switch to the UI thread with runOnUiThread before touching views or
     * showing toasts.
     */
    internal fun login(email : String ,password: String,fullName : String, mobile:String) {
        // The password is AES-CBC encrypted with the shared key, then URL-encoded only when it is
        // non-empty; social logins pass "", so their Password parameter stays empty.
        val encryptedPassword = Utls.aesCBCencrypt(password, Constants.AESKey)
        var encryptedPasswordURL: String = ""
        if (password !="") {
             encryptedPasswordURL = java.net.URLEncoder.encode(encryptedPassword, "UTF-8")
        }
        var member: Member? = null
        val url = "LoginNewApple?Email=" + java.net.URLEncoder.encode(email, "UTF-8") + "&Password=" + encryptedPasswordURL +
                "&AppleUID=&FaceBookUID=" + mFacebookID + "&GoogleUID=" + mGoogleID +
                "&FullName=" + java.net.URLEncoder.encode(fullName, "UTF-8") +
                "&Mobile=" + java.net.URLEncoder.encode(mobile, "UTF-8")
        // the encrypted password is masked in the log
        Utls.print("url", Constants.baseUrl + url.replace("&Password=" + encryptedPasswordURL + "&", "&Password=***&"))
        // Sets the base path so the relative url above resolves against Constants.baseUrl.
        FuelManager.instance.basePath = Constants.baseUrl
        // The reply is either "0" when no member matches, "-1" for a server error, or JSON holding
        // a "Member" array.
        url.httpGet().responseString { request, response, result ->
            when (result) {
                is Result.Failure -> {
                    // First failure: counter becomes 1, so login runs again with the same
                    // arguments; second failure: 2 > 1, so the counter is reset and the user is
                    // told to try later.
                    retryCounter++
                    runOnUiThread {
                        if (retryCounter > 1) {
                            retryCounter = 0
                            progressBar.visibility = View.GONE
                            Toast.makeText(
                                applicationContext,
                                "Something went wrong, please try later.",
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            login(email, password, fullName, mobile)
                        }

                    }
                }
                is Result.Success -> {
                    retryCounter = 0
                    val data = result.get()
                    Utls.print("data", data)
                    progressBar.visibility = View.GONE
                    // Trimmed so surrounding whitespace or a trailing newline still matches "0";
                    // with no social ID set, this means a wrong password, otherwise there is no
                    // account for the social user yet.
                    if (data.trim() == "0") {
                        runOnUiThread {
                            if(mFacebookID == "" && mGoogleID == "") {
                                Toast.makeText(
                                    applicationContext,
                                    "Wrong email or password",
                                    Toast.LENGTH_LONG
                                ).show()
                            }else{
                                Toast.makeText(
                                    applicationContext,
                                    "To continue please create an account",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    } else if (data.trim() == "-1") {
                        runOnUiThread {
                            Toast.makeText(
                                applicationContext,
                                "Something went wrong, please try later.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        try {
                            Utls.print("data", "data received")
                            val jsonObject = JSONObject(data)
                            val memberArray = jsonObject.getJSONArray("Member")
                            // Every entry overwrites member, so only the last object in the array
                            // is used.
                            for (i in 0 until memberArray.length()) {
                                val obj = memberArray.getJSONObject(i)
                                val ID = obj.optString("ID")
                                val FullName =
                                    obj.optString("FullName")
                                val Mobile = obj.optString("Mobile")
                                val Email = obj.optString("Email")
                                val Address = obj.optString("Address")
                                val creation_date = obj.optString("CreationDate")
                                val memberType = obj.optString("Type")
                                val status = obj.optString("Status")
                                val countryID = obj.optString("CountryID")
                                member = Member(
                                    ID,
                                    FullName,
                                    Mobile,
                                    Email,
                                    Address,
                                    creation_date,
                                    memberType,
                                    status,
                                    countryID
                                )
                            }
                            runOnUiThread {
                                // Status "Email" means the account still awaits email
                                // verification; members who are neither supplier nor admin are
                                // refused, and only the remaining case stores preferences and
                                // navigates.
                                if (member!!.status == "Email") {
                                    Toast.makeText(
                                        applicationContext,
                                        "An email was sent to you, Please verify your account",
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else if (member!!.memberType != Constants.memberTypeSupplier
                                    && member!!.memberType != Constants.memberTypeAdmin
                                ) {
                                    Toast.makeText(
                                        applicationContext,
                                        "Hello " + member!!.name + ", This app is only designed for THD team and their suppliers",
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else {
                                    // These three values are what onCreate checks on the next
                                    // launch to skip this screen.
                                    AppPreferences.countryID = member!!.CountryID
                                    AppPreferences.memberID = member!!.id
                                    AppPreferences.memberType = member!!.memberType
                                    Toast.makeText(
                                        applicationContext,
                                        "Welcome " + member!!.name + "!",
                                        Toast.LENGTH_LONG
                                    ).show()
                                    Utls.print("membertyp", member!!.memberType)
                                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                                    intent.putExtra("member_id", member!!.id)
                                    intent.putExtra("member_type", member!!.memberType)
                                    startActivity(intent)
                                    finish()
                                }
                            }
                        } catch (e: Exception) {
                            runOnUiThread {
                                progressBar.visibility = View.GONE
                                Toast.makeText(
                                    applicationContext,
                                    "Something went wrong, please try later",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }
            }
        }

    }

     /**
      * googleSignInClient is set by setGoogle in onCreate, which has to run before this.
      */
     private fun signInGoogle() {
        val signInIntent = googleSignInClient!!.getSignInIntent()
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Any Firebase session left from an earlier Google or Facebook sign-in leads to updateUI, and
     * so to a backend login, on every start.
     */
    public override fun onStart() {
        super.onStart()
        val currentUser = auth.currentUser
        if(currentUser != null){
            updateUI(currentUser)
        }
    }
    /**
     * requestIdToken with the web client id makes account.idToken available, which
     * firebaseAuthWithGoogle turns into a Firebase credential; requestEmail adds the email to the
     * profile.
     */
    private fun setGoogle(){
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
    }
    /**
     * Asks Facebook for the email permission; only onSuccess continues the flow, while cancel and
     * error are only logged and leave the fields unchanged.
     */
    private fun setFaceBook(){
        FacebookSdk.sdkInitialize(applicationContext)
        callbackManager = CallbackManager.Factory.create()
        facebookLoginBtn.setPermissions("email")
        facebookLoginBtn.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                Utls.print("facebook", "facebook:onSuccess:" + loginResult)
                handleFacebookAccessToken(loginResult.accessToken)
            }

            override fun onCancel() {
                Utls.print("facebook", "facebook:onCancel")
            }

            override fun onError(error: FacebookException) {
                Utls.print("facebook", "facebook:onError " + error)
            }
        })
    }
    /**
     * Handles the Google result when the request code matches; an ApiException, for example when
     * the user cancels, is only logged.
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
        // The Facebook SDK needs this result forwarded to its CallbackManager to fire the callback
        // registered in setFaceBook.
        if(isFacebook){
            callbackManager!!.onActivityResult(requestCode, resultCode, data)

        }
    }
    /**
     * Exchanges the Google ID token for a Firebase credential; on success updateUI reads the
     * signed-in user, and on failure the email and Google ID are cleared so a later login does not
     * reuse them.
     */
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        Utls.print("google", "firebaseAuthWithGoogle:" + acct.id!!)
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    Utls.print("google", "signInWithCredential:success:" + acct.id!!)
                    val user = auth.currentUser
                    if(user !=null){
                        updateUI(user)

                    }
                } else {
                    Utls.print("google", "signInWithCredential:failure:" + task.exception)
                    Snackbar.make(findViewById<ScrollView>(R.id.login_root_scroll_view), "Authentication Failed.", Snackbar.LENGTH_SHORT).show()
                    mEmail =""
                    mGoogleID =""
                }
            }
    }
    /**
     * Same exchange for a Facebook access token; a failure clears the email and Facebook ID.
     */
    private fun handleFacebookAccessToken(token: AccessToken) {
        Utls.print("facebook", "handleFacebookAccessToken:$token")
        val credential = FacebookAuthProvider.getCredential(token.token)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {
                    Utls.print("facebook", "signInWithCredential:success")
                    val user = auth.currentUser
                    if (user != null) {
                        updateUI(user)
                    }
                } else {
                    Utls.print("facebook", "signInWithCredential:failure " + task.exception)
                    Toast.makeText(
                        baseContext, "Authentication failed.",
                        Toast.LENGTH_SHORT
                    ).show()
                    mEmail = ""
                    mFacebookID = ""

                }
            }
    }
    /**
     * Copies profile values from each linked provider into the shared fields; a null email, name
     * or phone keeps the earlier value, and a user linked to both providers gets both IDs set.
     */
    private fun updateUI(currentUser: FirebaseUser) {
        for (profile in currentUser.getProviderData()) {
            if(profile.providerId == "facebook.com"){
                mFacebookID=currentUser.uid
                if (profile.email != null) mEmail = profile.email!!
                if (profile.displayName != null) mFullName = profile.displayName!!
                if (profile.phoneNumber != null) mMobile = profile.phoneNumber!!
                // Both IDs and the email are written to the error log for each matching provider.
                Log.e("uid", mGoogleID)
                Log.e("uidFaceBool", mFacebookID)
                Log.e("email", mEmail)
            } else if(profile.providerId == "google.com"){
                mGoogleID=currentUser.uid
                if (profile.email != null) mEmail = profile.email!!
                if (profile.displayName != null) mFullName = profile.displayName!!
                if (profile.phoneNumber != null) mMobile = profile.phoneNumber!!
                Log.e("uid", mGoogleID)
                Log.e("uidFaceBool", mFacebookID)
                Log.e("email", mEmail)
            }
        }
        // An empty password keeps the encrypted password parameter empty in login, so the backend
        // matches on the social ID and email instead.
        login(mEmail, "",mFullName,mMobile);
    }
}
