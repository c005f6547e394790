/*
 * Turns each incoming push message into a notification that, when tapped, opens SplashActivity
 * with the message type and data as extras. onMessageReceived copies the message's data fields
 * into instance fields and saves signature-related data in AppPreferences. It then decides whether
 * to show the message, and builds and posts the notification. On Android 8 and later it first
 * calls setupChannels, so the channel named by ADMIN_CHANNEL_ID exists before the notification is
 * posted. The fields live across messages, and only showNotification is reset at the start of each
 * call.
 */
package com.prinelix.thehourdress

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls

import java.util.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Must be the same id in setupChannels and in the builder, so that on Android 8+ the
     * notification is posted into the channel created here.
     */
    private val ADMIN_CHANNEL_ID = "admin_channel"

    /**
     * These starting values hold only until the first message; after that, each field keeps
     * whatever the last message set.
     */
    private var notificationData = "0"
    private var messageTitle = ""
    private var messageBody = ""
    private var messageType = ""
    private var showNotification = true

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Reset on every message because the field outlives one call: a single dropped update
        // message would otherwise silence every later message.
        showNotification = true
        val intent = Intent(this, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Draws a number from 0 to 2999, which serves below as both the pending intent's request
        // code and the id passed to notify.
        val randomInt = Random().nextInt(3000)
        try {
            Utls.print("firebase", remoteMessage.data.toString())
            // Each value goes through toString(), so a key absent from the data map becomes the
            // text "null", not an empty string.
            messageTitle = remoteMessage.data["NotificationTitle"].toString()
            messageBody = remoteMessage.data["NotificationBody"].toString()
            messageType = remoteMessage.data["NotificationType"].toString()
            notificationData = remoteMessage.data["NotificationData"].toString()
            intent.putExtra("NotificationType", messageType)
            intent.putExtra("NotificationData", notificationData)
            // Signature and payment-signature messages store their data after AppPreferences.init,
            // and are still shown as notifications afterwards.
            if (messageType == Constants.pushType_Signature){
                AppPreferences.init(this)
                AppPreferences.showSignature = notificationData
            }else if (messageType == Constants.pushType_Payment_Signature){
                AppPreferences.init(this)
                AppPreferences.showPaymentSignature = notificationData
            }

        }catch (e: Exception){
        }
        // Update messages are shown only when their data is 75 or more. For example, "74" is
        // dropped and "75" is shown; data that is missing or not a number is dropped too.
        if (messageType == Constants.pushType_Update){
            if ((notificationData.toIntOrNull() ?: 0) < 75)
                showNotification = false
        }
        if (showNotification){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setupChannels(notificationManager)
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // Each notification uses its own id as request code, so its tap keeps its own extras
            // (a shared code would hand back the earlier pending intent). With FLAG_ONE_SHOT, the
            // intent can be sent only once; Android 12+ also requires a mutability flag.
            val pendingIntent =
                PendingIntent.getActivity(this, randomInt, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
            val largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher2)
            val notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher2)
                .setLargeIcon(largeIcon)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(notificationSoundUri)
                .setContentIntent(pendingIntent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.color = ContextCompat.getColor(applicationContext, R.color.colorAccent)
            }
            // Posting under randomInt ties this notification to the pending intent built with the
            // same number, and setAutoCancel removes it from the shade once it is tapped.
            notificationManager.notify(randomInt, notificationBuilder.build())
        }
    }

    /**
     * Registers a high-importance channel with red lights and vibration. When the manager is null,
     * no channel is registered. Under Android's channel rules, creating a channel whose id already
     * exists does not reset settings the user has changed.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun setupChannels(notificationManager: NotificationManager?) {
        val adminChannelName: CharSequence = "New notification"
        val adminChannelDescription = "Device to device notification"
        val adminChannel = NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_HIGH)
        adminChannel.description = adminChannelDescription
        adminChannel.enableLights(true)
        adminChannel.lightColor = Color.RED
        adminChannel.enableVibration(true)
        notificationManager?.createNotificationChannel(adminChannel)
    }
}
