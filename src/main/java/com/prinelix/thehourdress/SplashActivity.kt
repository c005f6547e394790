/*
 * Picks the first screen at launch from two string extras, "NotificationType" and
 * "NotificationData", plus the stored member ID. When both extras are non-empty and a member ID is
 * stored, both extras are forwarded to MainActivity. In every other case the splash ends on
 * LoginActivity. The splash finishes itself in either case.
 */
package com.prinelix.thehourdress

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.prinelix.thehourdress.utls.AppPreferences

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the window lay out beyond the screen's limits, so the splash can draw under the
        // system bars.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        var notificationType = ""
        var notificationData = ""

        if(intent!=null){
            notificationType = intent.getStringExtra("NotificationType")?:""
            notificationData = intent.getStringExtra("NotificationData")?:""

            // A notification counts only if both extras are non-empty; one without the other falls
            // through to LoginActivity.
            if(notificationType!="" && notificationData!=""){
                // Preferences must be initialised before memberID is read on the next line.
                AppPreferences.init(this@SplashActivity)

                // An empty or "0" member ID is treated as no signed-in member.
                if (AppPreferences.memberID != "" && AppPreferences.memberID != "0") {
                    val intent = Intent(this@SplashActivity, MainActivity::class.java).apply {
                        putExtra("NotificationType", notificationType)
                        putExtra("NotificationData", notificationData)
                    }
                    startActivity(intent)
                    // Calling finish() sets isFinishing, which stops the LoginActivity branch
                    // below from also running.
                    finish()
                }
            }
        }

        // Whatever did not open MainActivity above (no extras, or no stored member) routes to
        // LoginActivity, passing the extras on even when they are empty strings.
        if(!isFinishing){
            val intent = Intent(this@SplashActivity, LoginActivity::class.java).apply {
                putExtra("NotificationType", notificationType)
                putExtra("NotificationData", notificationData)
            }

            startActivity(intent)
            finish()
        }
    }
}
