/*
 * Receives a broadcast and posts a maximum-priority notification whose text comes from the TITLE
 * extra and whose tap opens MainActivity. The ID extra, defaulting to 0, serves as both the
 * PendingIntent request code and the notification id. A later broadcast with the same ID therefore
 * replaces the notification already shown.
 */
package com.tellalio.android.argus.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.MainActivity

class NotificationPublisher : BroadcastReceiver() {
    companion object {
        const val NOTIFICATION_ID = "ID"
        const val TITLE = "Title"
        /**
         * Channel id used on API 26 and later; there it overrides the notify_001 channel passed to
         * the builder.
         */
        const val NOTIFICATION_CHANNEL_ID = "10001"
    }

    override fun onReceive(context: Context, intent: Intent) {

        val mBuilder = NotificationCompat.Builder(context, "notify_001")
        val startingIntent = MainActivity.createStartingIntent(context, 2)

        val pendingIntent = PendingIntent.getActivity(context, intent.getIntExtra(NOTIFICATION_ID, 0), startingIntent, PendingIntent.FLAG_IMMUTABLE)
        mBuilder.setContentIntent(pendingIntent)

        mBuilder.setSmallIcon(R.mipmap.ic_launcher_round)
        mBuilder.setAutoCancel(true)
        mBuilder.priority = NotificationCompat.PRIORITY_MAX

        mBuilder.setContentText(intent.getStringExtra(TITLE))

        val notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26 onward, and recreating an existing channel keeps its
        // current importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH

            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME",
                importance
            )

            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), mBuilder.build())
    }


}
