/*
 * Receives Firebase Cloud Messaging pushes and, only while the app is not in the foreground, turns
 * each message's data payload into a notification that opens MainActivity. Fields are injected in
 * onCreate before any message is handled. When the payload carries lounge_entry, that entry is
 * also decoded and posted on the default EventBus as an InviteUpdate.
 */
package com.norranix.naipesnegros.service

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.activity.MainActivity
import com.norranix.naipesnegros.application.App
import com.norranix.naipesnegros.event.InviteUpdate
import com.norranix.naipesnegros.model.LoungeEntry
import com.norranix.naipesnegros.store.UserStore
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject

class CustomFirebaseMessagingService : FirebaseMessagingService() {
    @Inject lateinit var userStore: UserStore
    @Inject lateinit var gson: Gson

    companion object {
        /**
         * Shared by the whole process and restarted from 0 when the process is recreated.
         */
        private val counter = AtomicInteger(0)

        /**
         * Returns 1, 2, 3 and so on in call order, so each notify call uses a new id and does not
         * replace an earlier notification.
         */
        private fun getID(): Int {
            return counter.incrementAndGet()
        }
    }

    /**
     * Injects userStore and gson, both lateinit, so they are set before any message callback can
     * read them.
     */
    override fun onCreate() {
        super.onCreate()
        (this.application as App).appComponent.inject(this)
    }


    override fun onNewToken(token: String) {
        super.onNewToken(token)
        sendRegistrationToServer(token)
    }


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        showNotification(remoteMessage)
    }

    private fun sendRegistrationToServer(deviceToken: String) {
    }

    private fun showNotification(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        // In the foreground the method returns before anything else, so neither a notification nor
        // an InviteUpdate is produced.
        if (isAppInForeground(applicationContext)) {
            return
        }

        val title = data["title"]
        val content = data["body"]

        val loungeEntryRaw = data["lounge_entry"]
        if (loungeEntryRaw != null) {
            // lounge_entry is Base64 text of UTF-8 JSON. It is decoded to bytes, then to a string,
            // then parsed by Gson into a LoungeEntry.
            val bytes = Base64.decode(loungeEntryRaw, Base64.DEFAULT)
            val text = String(bytes, Charset.forName("UTF-8"))
            val loungeEntry = gson.fromJson(text, LoungeEntry::class.java)
            EventBus.getDefault().post(InviteUpdate(loungeEntry))
        }

        val intent = Intent(applicationContext, MainActivity::class.java)

        // If MainActivity is already in the task, the activities above it are cleared and that
        // instance gets the intent rather than a new one being started.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = PendingIntent.getActivity(applicationContext,
                0 /* Request code */, intent,
                PendingIntent.FLAG_CANCEL_CURRENT)

        val notificationBuilder = NotificationCompat.Builder(this, "com.norranix.naipesnegros")
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_SOUND)
                .setColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(NotificationCompat.BigTextStyle().bigText(content))

        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(getID(), notificationBuilder.build())
    }



    private fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses
        val appUid = context.applicationInfo.uid
        for (appProcess in appProcesses) {
            // Only a process with this app's uid and foreground importance counts; if none
            // matches, the result is false.
            if (appProcess.uid == appUid && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }
        return false
    }
}
