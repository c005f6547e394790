/*
 * Hosts the signed-in part of the app: it reads the member id and type from the launch intent or
 * from AppPreferences, subscribes to push topics, and wires a NavHostFragment to the bottom
 * navigation and action bar. onCreate runs one-time setup and asks the server for the member type,
 * and onResume rebuilds navigation, asks the server about tasks and acts on any push notification
 * carried by the intent. A destination listener, added in setUpNavigation and removed in onPause,
 * shows or hides the tabs, search bars and bottom bar for each screen. The options menu routes to
 * the country dialog, balance, signature and logout, and a signature returned from
 * AddSignatureDialog is uploaded as a multipart PNG.
 */
package com.prinelix.thehourdress

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI

import com.github.kittinunf.fuel.core.BlobDataPart
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpUpload
import com.github.kittinunf.result.Result
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.prinelix.thehourdress.dialogs.AddSignatureDialog
import com.prinelix.thehourdress.fragments.FragmentAddSignatureDirections
import com.prinelix.thehourdress.fragments.FragmentAppointmentsDirections
import com.prinelix.thehourdress.fragments.FragmentDressDirections
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.DesignUtls
import com.prinelix.thehourdress.utls.Utls

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.text.DecimalFormat

class MainActivity : AppCompatActivity(), AddSignatureDialog.OnDataPass {
    /**
     * Set by the first back press on a root screen and cleared 3000 ms later by a posted Handler
     * callback, so only a second press inside that window closes the app.
     */
    private var exit:Boolean = false
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var navHostFragment: NavHostFragment
    private lateinit var bottomNavigationView : BottomNavigationView
    lateinit var currencyMenuItem: MenuItem
    lateinit var searchLayout : RelativeLayout
    lateinit var searchDressesLayout: LinearLayout
    lateinit var appBarLayout: AppBarLayout
    lateinit var tabLayout: TabLayout
    /**
     * Filled from the "member_id" extra or, when that is empty, from AppPreferences; "0" and ""
     * both mean no member and skip the per-member push topic.
     */
    var memberID : String = ""
    /**
     * Compared against Constants.memberTypeAdmin and Constants.memberTypeSupplier to choose
     * topics, bottom navigation items, top-level destinations and back behaviour.
     */
    var memberType : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        appBarLayout = findViewById(R.id.main_appbar_layout)
        tabLayout = findViewById(R.id.login_tab_layout)
        val toolbar : Toolbar = findViewById(R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(findViewById(R.id.toolbar))

        searchLayout = findViewById(R.id.search_relative_layout)
        searchDressesLayout = findViewById(R.id.search_dresses_layout)
        searchDressesLayout.visibility = View.GONE



        //init navigation
        navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // If either extra is missing, the !! throws and the empty catch swallows it, so memberID
        // may already be set while memberType stays "", which the preference fallback below then
        // fills.
        try {
            if (intent != null) {
                memberID = intent.getStringExtra("member_id")!!
                memberType = intent.getStringExtra("member_type")!!
            }
        }catch (ex : Exception){ }


        // Init must run before the fallbacks read memberType and memberID from preferences.
        AppPreferences.init(this)
        if (memberType == "") {
            memberType = AppPreferences.memberType!!
        }
        if (memberID == "") {
            memberID = AppPreferences.memberID!!
        }


        // Shows a blocking dialog when offline, but setup continues underneath it either way.
        checkIfInternetIsAvailable()

        //subscribe to all
        FirebaseMessaging.getInstance().subscribeToTopic("global")
        FirebaseMessaging.getInstance().subscribeToTopic("android")
        // The per-member topic is the id formatted with "0.####", so "12.0" and "12" both
        // subscribe to "12" and "12.50" becomes "12.5", matching the topic logout later drops.
        if (memberID != "0" && memberID != "") {
            FirebaseMessaging.getInstance()
                .subscribeToTopic(DecimalFormat("0.####").format(memberID.toDouble()))
            Utls.print("memberID", DecimalFormat("0.####").format(memberID.toDouble()))
        }
        if (Constants.debugMode) {
            FirebaseMessaging.getInstance().subscribeToTopic("debugandroid")
            Log.e("subs", "debugandroid")
            AppPreferences.init(this)
        }

       //subscribe to thd
        if (memberType == Constants.memberTypeAdmin) {
            FirebaseMessaging.getInstance().subscribeToTopic("THD")
            FirebaseMessaging.getInstance().unsubscribeFromTopic("Supplier")
        }else if (memberType == Constants.memberTypeSupplier) {
            FirebaseMessaging.getInstance().subscribeToTopic("Supplier")
            FirebaseMessaging.getInstance().unsubscribeFromTopic("THD")
        }



        //set status bar color
        DesignUtls.darkModeStatusBar(window, true)

        //check member type
        checkMemberType()


    }

    override fun onResume() {
        super.onResume()
        AppPreferences.init(this)

        // Repeats the onCreate fallback because the fields may still be empty if preferences were
        // written after creation.
        if (memberType == "") {
            memberType = AppPreferences.memberType!!
        }
        if (memberID == "") {
            memberID = AppPreferences.memberID!!
        }
        // Rebuilt on every resume; it re-adds the destination listener that onPause removes,
        // keeping exactly one registration per visible period.
        setUpNavigation()

        // Admins always keep the tasks tab; other members lose it unless the server confirms they
        // have tasks.
        if (memberType != Constants.memberTypeAdmin) {
            checkIfMemberHasTasks()
        }

        //check push notification
        pushNotificationReceived()

    }

    override fun onPause() {
        super.onPause()
        // Pairs with the add in setUpNavigation so repeated resume and pause cycles do not stack
        // listener registrations.
        navHostFragment.navController.removeOnDestinationChangedListener(listener)
    }


    //check push notification
    private fun pushNotificationReceived() {
        // Every failure in this block, such as a missing NotificationData or a non-numeric payment
        // id, is swallowed and leaves the current screen as it is.
        try {
            Utls.print("Type","pushNotificationReceived")
            if (intent != null) {
            Utls.print("Type","intent!=null")

                var type = ""
                if (intent.getStringExtra("NotificationType")!= null) {
                    type = intent.getStringExtra("NotificationType")!!
                    // Handled once: later resumes of this activity keep the same intent.
                    intent.removeExtra("NotificationType")
                }
                Utls.print("Type",type)
                // Update pushes open the store page through the market scheme first and fall back
                // to the web store URL when no app handles that scheme.
                if (type == Constants.pushType_Update) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    }
                }else if (type == Constants.pushType_Dress) {
                    if (intent.getStringExtra("NotificationData") != null) {
                        val dressID  = intent.getStringExtra("NotificationData")!!
                        // A dress id of "", spaces only, or "0" is ignored, so only real ids
                        // navigate to dress details.
                        if (dressID.trim() != "" && dressID != "0") {
                            val action = FragmentDressDirections.actionDressDetailsDressId(
                                dressId = dressID.trim()
                            ) // passing dressID
                            navHostFragment.navController.navigate(action)
                        }
                    }
                }else if (type == Constants.pushType_Signature) {
                    val signatureID = intent.getStringExtra("NotificationData")!!
                    if (signatureID.trim() != "" && signatureID != "0") {
                        val action = FragmentAddSignatureDirections.actionToAddSignature(
                            agreementId = signatureID
                        ) // passing signatureID
                        navHostFragment.navController.navigate(action)
                    }
                }else if (type == Constants.pushType_Payment_Signature) {
                    val dialog = AddSignatureDialog()
                    val args = Bundle()
                    args.putInt("DialogType", Constants.showDialogUpdateSignature)
                    // The notification data must parse as an Int after trimming; the dialog
                    // reports the signature back through onDataPass with this id.
                    args.putInt("SupplierPaymentID", intent.getStringExtra("NotificationData")!!.trim().toInt())
                    dialog.arguments = args
                    dialog.show(supportFragmentManager, null)
                }
            }
        }catch (ex : Exception){ }

    }


    //navigation setup
    fun setUpNavigation() {

        bottomNavigationView = findViewById(R.id.bottom_navigation)
        // Links bottom menu items to destinations with matching ids, so removing an item below
        // also removes that route from the bar.
        NavigationUI.setupWithNavController(bottomNavigationView, navHostFragment.navController)


        navHostFragment.navController.addOnDestinationChangedListener(listener)

        //set bottom navigation
        if (memberType == Constants.memberTypeSupplier) {
            // Suppliers have no members tab; if they are sitting on it, selection moves to dresses
            // so the bar never points at a removed item.
            bottomNavigationView.menu.removeItem(R.id.members)
            if (navHostFragment.navController.currentDestination?.id == R.id.members) bottomNavigationView.selectedItemId =R.id.dresses
        // These ids are treated as top-level, so the action bar shows no up arrow on them.
        appBarConfiguration = AppBarConfiguration.Builder(
                    R.id.dresses, R.id.main, R.id.tasks
            ).build()
        }else if (memberType == Constants.memberTypeAdmin) {
            // Admins lose the main item and use members, dresses and tasks as their top-level
            // screens.
            bottomNavigationView.menu.removeItem(R.id.main)
            appBarConfiguration = AppBarConfiguration.Builder(
                    R.id.members, R.id.dresses, R.id.tasks
            ).build()
        }

        NavigationUI.setupActionBarWithNavController(this, navHostFragment.navController, appBarConfiguration)

    }

    //navigation change
    private val listener = NavController.OnDestinationChangedListener { navController, navDestination, arguments ->

        if (navDestination.id == R.id.tasks) {
            // Tabs are shown only on the tasks screen and hidden on every other destination.
            tabLayout.visibility = View.VISIBLE
        }else {
            tabLayout.visibility = View.GONE
        }

        // Member details hides both search bars; no branch in this listener shows them again.
        if (navDestination.id == R.id.member_details) {
            searchLayout.visibility = View.GONE
            searchDressesLayout.visibility = View.GONE
        }

        //hide navigate
        if (navDestination.id == R.id.fragment_add_signature) {
            bottomNavigationView.visibility = View.GONE
        } else if (navDestination.id == R.id.member_details) {
            bottomNavigationView.visibility = View.GONE
        } else if (navDestination.id == R.id.dress_details) {
            bottomNavigationView.visibility = View.GONE
        } else if (navDestination.id == R.id.fragment_show_more) {
            bottomNavigationView.visibility = View.GONE
        } else if (navDestination.id == R.id.suppliers) {
            bottomNavigationView.visibility = View.GONE
        } else if (memberType == Constants.memberTypeAdmin && navDestination.id == R.id.main) {
            bottomNavigationView.visibility = View.GONE
        } else if (navDestination.id == R.id.suppliers_signatures) {
            bottomNavigationView.visibility = View.GONE
        }else {
            bottomNavigationView.visibility = View.VISIBLE
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        // Uses the same top-level set as the action bar, so up from a top-level screen falls
        // through to the default handling.
        return NavigationUI.navigateUp(
            navHostFragment.navController,
            appBarConfiguration
        ) || super.onSupportNavigateUp()
    }

    //exit on double back
    override fun onBackPressed() {
        // Special handling applies only on the members, dresses and main screens; everywhere else
        // back pops normally.
        if (navHostFragment.navController.currentDestination!!.id == R.id.members || navHostFragment.navController.currentDestination!!.id == R.id.dresses || navHostFragment.navController.currentDestination!!.id == R.id.main)
        {
            // The double-press exit applies on members for anyone, and on dresses or main only for
            // suppliers; an admin on dresses pops normally.
            if (navHostFragment.navController.currentDestination!!.id == R.id.members || memberType == Constants.memberTypeSupplier) {
                if (exit) {
                    finishAffinity()
                } else {
                    // On members with the search bar hidden, the first press also restarts this
                    // activity with the same intent and no transition animation, before showing
                    // the exit hint.
                    if (searchLayout.visibility == View.GONE) {
                        if (navHostFragment.navController.currentDestination!!.id == R.id.members) {
                            finish()
                            overridePendingTransition(0, 0)
                            startActivity(getIntent())
                            overridePendingTransition(0, 0)
                        }
                    }
                    Toast.makeText(this, "Press Back again to exit.", Toast.LENGTH_SHORT).show()
                    exit = true
                    // Example: a press at 0 ms sets exit; a press at 2000 ms calls finishAffinity,
                    // while one at 3500 ms finds exit cleared and starts over.
                    Handler().postDelayed({ exit = false }, 3000)
                }

            }else {
                super.onBackPressed()
            }

        } else {
            super.onBackPressed()
        }

    }


    //option menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)

        return true
    }

    /**
     * Invalidating makes the system call onPrepareOptionsMenu again, which rereads the
     * preferences.
     */
    fun refreshOptionsMenu() {
        invalidateOptionsMenu()
    }

    fun changeMenuCountry() {
        // A country id of "1" or "1.0" selects the ic_leb icon; every other value, empty included,
        // selects ic_uae.
        if (AppPreferences.countryID == "1" || AppPreferences.countryID == "1.0") {
            val toolbar: Toolbar = findViewById(R.id.toolbar)
            val item: MenuItem = toolbar.menu.findItem(R.id.action_country)
            item.icon = ContextCompat.getDrawable(this, R.drawable.ic_leb)
        }else {
            val toolbar: Toolbar = findViewById(R.id.toolbar)
            val item: MenuItem = toolbar.menu.findItem(R.id.action_country)
            item.icon = ContextCompat.getDrawable(this, R.drawable.ic_uae)
        }

        // The prepare pass that follows sets the same icon again from the same preference.
        invalidateOptionsMenu()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        Utls.print("option","prepare")

        // Preferences are reread here so values written by fragments or uploads show up on the
        // next invalidate.
        AppPreferences.init(this)
        // This only turns the item on; nothing in this method turns it back off when showSignature
        // returns to "0".
        if (AppPreferences.showSignature != "0") {
            val item: MenuItem = menu!!.findItem(R.id.action_signature)
            item.isVisible = true
            Utls.print("option","isvisible")
        }


        currencyMenuItem = menu!!.findItem(R.id.action_currency)
        currencyMenuItem.isVisible = false
        // The check mark follows currencyInUSD, and a null preference counts as unchecked.
        currencyMenuItem.isChecked = AppPreferences.currencyInUSD == true
        // The currency item is shown only for admins and only on the dresses list or dress
        // details.
        if (memberType == Constants.memberTypeAdmin) {
            if (navHostFragment.navController.currentDestination != null) {
                currencyMenuItem.isVisible = navHostFragment.navController.currentDestination!!.id == R.id.dress_details || navHostFragment.navController.currentDestination!!.id == R.id.dresses
            }
        }else {
            currencyMenuItem.isVisible = false
        }

        if (AppPreferences.countryID == "1" || AppPreferences.countryID == "1.0") {
            val toolbar: Toolbar = findViewById(R.id.toolbar)
            val item: MenuItem = toolbar.menu.findItem(R.id.action_country)
            item.icon = ContextCompat.getDrawable(this, R.drawable.ic_leb)
        }else {
            val toolbar: Toolbar = findViewById(R.id.toolbar)
            val item: MenuItem = toolbar.menu.findItem(R.id.action_country)
            item.icon = ContextCompat.getDrawable(this, R.drawable.ic_uae)
        }


        return super.onPrepareOptionsMenu(menu)

    }

    //option menu selected
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_country -> {
                // The country picker is a navigation destination, so it opens on top of the
                // current screen.
                navHostFragment.navController.navigate(R.id.CountryDialog)
                super.onOptionsItemSelected(item)
            }

            R.id.action_logout -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Logout")
                builder.setMessage("Are you sure you want to logout?")
                //performing positive action
                val dialogListener = DialogInterface.OnClickListener() { dialog, which ->
                    when(which){
                        DialogInterface.BUTTON_POSITIVE ->{
                            logout()
                        }
                        DialogInterface.BUTTON_NEGATIVE ->{
                            dialog.dismiss()
                        }

                    }
                }
                builder.setPositiveButton("logout",dialogListener)
                builder.setNegativeButton("cancel",dialogListener)
                val dialog = builder.create()
                dialog.show()

                super.onOptionsItemSelected(item)

            }

            // Opens the member's balance only when a real id is stored; "0" or "" leaves the
            // screen unchanged.
            R.id.action_my_balance -> {
                if (AppPreferences.memberID != "0" && AppPreferences.memberID != "") {
                    val action = FragmentAppointmentsDirections.actionSupplierMemberId(
                        memberId = AppPreferences.memberID!!
                    ) // passing memberID
                    navHostFragment.navController.navigate(action)
                }

                super.onOptionsItemSelected(item)
            }

            R.id.action_refresh -> {
                // Recreating reruns onCreate, which repeats topic subscription and the member-type
                // check.
                recreate()
                super.onOptionsItemSelected(item)
            }

            R.id.action_signature -> {
                // showSignature holds the agreement id to sign; "0" or "" means nothing is
                // pending.
                if (AppPreferences.showSignature != "0" && AppPreferences.showSignature != "") {
                    val action = FragmentAddSignatureDirections.actionToAddSignature(
                        agreementId = AppPreferences.showSignature!!
                    ) // passing agreementId
                    navHostFragment.navController.navigate(action)
                }
                super.onOptionsItemSelected(item)

            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun checkIfInternetIsAvailable() {
        // A status of 0 is treated as offline; any other value skips the dialog.
        val status = Utls.checkIfWifiMobileIsOn(this)
        if(status == 0)
        {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("No Internet Connection")
            builder.setMessage("Please check if you are connected to internet!")
            //performing positive action
            val dialogListener = DialogInterface.OnClickListener() { dialog, which ->
                when(which){
                    DialogInterface.BUTTON_NEUTRAL ->{
                        // Opens the system Wi-Fi picker through its intent action string and
                        // closes the dialog.
                        startActivity(Intent("android.net.wifi.PICK_WIFI_NETWORK"))
                        dialog.dismiss()
                    }
                    DialogInterface.BUTTON_POSITIVE ->{
                        dialog.dismiss()
                        // Exit closes only this activity.
                        finish()
                    }

                }
            }
            builder.setPositiveButton("Exit",dialogListener)
            builder.setNeutralButton("Setting",dialogListener)
            val dialog = builder.create()
            dialog.show()
        }
    }



    /**
     * Declares one callback taking the clicked view.
     */
    interface SearchBtnClicked{
        open fun onSearchButtonClicked(view: View)
    }

    /**
     * Declares one callback taking the view that raised the editor action.
     */
    interface EditorActionListener{
        open fun onEditorActionListener(view: View)
    }

    override fun onDataPass(resultCode: Int, signature: Bitmap, supplierPaymentID: Int) {
        // Only a confirmed dialog with a nonzero payment id uploads; the amount sent is always ""
        // from this path.
        if (resultCode == Activity.RESULT_OK && supplierPaymentID != 0)
            uploadImage(signature, supplierPaymentID.toString(), "")
    }

    private fun uploadImage(bitmap : Bitmap,supplierPaymentID : String,amount : String) {
        val stream = ByteArrayOutputStream()
        // The signature goes through Utls.getResizedBitmap with 400 and 600 before encoding.
        val resizedBitmap = Utls.getResizedBitmap(bitmap, 400, 600)
        resizedBitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream)
        val byteArray = stream.toByteArray()
        val inputStream: InputStream = ByteArrayInputStream(byteArray)


        val finalUrl = Constants.baseUrl + "AddSupplierPaymentSignature"
        // The file name gets a random number from 0 to 100000 inclusive, for example
        // Signature_4821.png.
        val randomNumber = (0..100000).random()
        val imageName: String = "Signature_" + randomNumber.toString() + ".png"


        // Uploading it
        finalUrl.httpUpload(listOf("SupplierPaymentID" to supplierPaymentID,
            "Amount" to amount))
            .add(BlobDataPart(inputStream, "image", imageName, contentType = "image/png"))
            .header("Content-Type" to "multipart/form-data; boundary=-------kjqdgfljhsgdfljhgsdlfjhgasdf", "Content-Length" to "92137", "DNT" to "1", "Connection" to "keep-alive", "Upgrade-Insecure-Requests" to "1", "Cache-Control" to "max-age=0") // Overriding Headers
            .responseString { request, response, result ->

                Utls.print("res", response.responseMessage)
                // Both branches post their work with runOnUiThread so toasts, preferences and menu
                // updates run on the main thread.
                when (result) {
                    is Result.Success -> {
                        runOnUiThread {

                            AppPreferences.init(this)
                            // The pending payment signature is cleared on any successful request,
                            // even when the reply is not the expected success text.
                            AppPreferences.showPaymentSignature = "0"

                            val res = result.toString()
                            // Compares the text form of the whole result, not the bare body,
                            // against a fixed string, so any other reply shows the error toast.
                            if (res.trim() == "[Success: 1]") {
                                Toast.makeText(this, "Success", Toast.LENGTH_LONG).show()
                            }else {
                                Toast.makeText(this, "An error occur, please try later!", Toast.LENGTH_LONG).show()
                            }
                            // Refreshing the menu lets onPrepareOptionsMenu pick up the cleared
                            // preference.
                            refreshOptionsMenu()

                        }
                    }
                    is Result.Failure -> {
                        runOnUiThread {
                            Utls.print("res", result.getException().toString())

                            Toast.makeText(this, "Something went wrong, please try later.", Toast.LENGTH_LONG).show()
                        }

                    }
                }
            }

    }


    //checkIfMemberHasTasks
    private fun checkIfMemberHasTasks() {
        // The relative path resolves against the base path set on the shared FuelManager just
        // below, which every later relative request also uses.
        val tasksUrl = "CheckIfMemberHasTasks?LoggedInMemberID=" + memberID

        //url
        FuelManager.instance.basePath = Constants.baseUrl
        tasksUrl.httpGet()
            .responseString { request, response, result ->

                when (result) {
                    is Result.Success -> {
                        val responseString: String = result.get()
                        // Only a trimmed reply of exactly "1" keeps the tasks tab; "0", an empty
                        // body or anything else removes it.
                        if (responseString.trim() != "1") {
                            bottomNavigationView.menu.removeItem(R.id.tasks)
                        }


                    }
                    is Result.Failure -> {
                        runOnUiThread {
                            // A failed check also removes the tasks tab.
                            bottomNavigationView.menu.removeItem(R.id.tasks)
                        }
                    }
                }
            }//end
    }

    private fun checkMemberType() {
        // Asks the server for this member's type using the id resolved in onCreate.
        val memberTypeUrl = "GetMyMemberType?MemberID=" + memberID

        //url
        FuelManager.instance.basePath = Constants.baseUrl
        memberTypeUrl.httpGet()
            .responseString { request, response, result ->

                when (result) {
                    is Result.Success -> {
                        val responseString: String = result.get()
                        // The reply is a quoted string, so a stored type of 2 must come back as
                        // "2" with its quotes; the comparison uses the preference, not the
                        // memberType field.
                        if (responseString.trim() != "\"" + AppPreferences.memberType + "\"") {
                            logout()
                        }


                    }
                    is Result.Failure -> {
                        runOnUiThread {
                            // A failed type check leaves the user signed in and removes the tasks
                            // tab.
                            bottomNavigationView.menu.removeItem(R.id.tasks)
                        }
                    }
                }
            }//end
    }


    //log out
    internal fun logout()
    {

        //unsubscribe from all
        FirebaseMessaging.getInstance().unsubscribeFromTopic("Supplier")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("THD")
        // Uses the same "0.####" formatting as onCreate, so the topic removed matches the one
        // subscribed.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(DecimalFormat("0.####").format(memberID.toDouble()))
        FirebaseMessaging.getInstance().unsubscribeFromTopic("test")

        // firebase logout
        val firebaseAuth = FirebaseAuth.getInstance()
        // Signs out of Firebase Auth before the local preferences are reset.
        firebaseAuth.signOut()

        //reset preferences
        AppPreferences.memberID = "0"
        AppPreferences.memberType = ""
        AppPreferences.showSignature = "0"

        // Login opens in a new activity and this one finishes, so back does not return here.
        startActivity(Intent(this,LoginActivity::class.java))
        finish()
    }
}
