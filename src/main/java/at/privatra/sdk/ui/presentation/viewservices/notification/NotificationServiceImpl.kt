/*
 * Schedules a payment-success notification to appear about five seconds after a payment, then
 * shows it when that alarm fires. schedulePaymentSuccess builds the notification and packs it as a
 * parcelable extra into a broadcast aimed at this same class. It then sets an elapsed-realtime
 * alarm for that broadcast. When the broadcast arrives, onReceive takes the notification back out,
 * makes sure the channel exists and posts it. The notification travels inside the intent, so this
 * object keeps nothing between the two calls.
 */
package at.privatra.sdk.ui.presentation.viewservices.notification

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Parcelable
import android.os.SystemClock

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.injection.KoinComponent

import org.koin.core.component.inject

internal class NotificationServiceImpl : BroadcastReceiver(), NotificationService, KoinComponent {

    /**
     * Supplies the optional custom image provider whose icon and color override the bundled
     * defaults.
     */
    private val providerRepository: ProviderRepository by inject()

    override fun createNotificationChannel(context: Context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.bcui_notification_paymentSuccess_channel_name)
            val descriptionText = context.getString(R.string.bcui_notification_paymentSuccess_channel_description)
            // High importance lets the system show a heads-up notification on API 26+; on older
            // versions the builder's PRIORITY_MAX plays that role.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                description = descriptionText
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists does not change its importance, so
            // calling this before every notification is harmless to user settings.
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        (intent.getParcelableExtra<Parcelable>(NOTIFICATION_EXTRA) as? Notification)?.let {
            createNotificationChannel(context)
            with(NotificationManagerCompat.from(context)) {
                // Id 1 equals NOTIFICATION_ID, so a newer payment notification replaces one still
                // showing instead of stacking beside it.
                notify(1, it)
            }
        }
    }

    override fun schedulePaymentSuccess(context: Context, merchant: String, amount: String) {
        val receiverIntent = Intent(context, NotificationServiceImpl::class.java)
        val message = context.getString(R.string.bcui_notification_paymentSuccess_message, merchant, amount)
        // Icon and accent color come from the custom image provider when both it and the field are
        // set; otherwise the bundled icon and a transparent color are used.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(
                providerRepository.customImageProvider?.notificationIcon
                    ?: R.drawable.bcui_ic_privatra_notification
            )
            .setColor(providerRepository.customImageProvider?.notificationIconBackgroundColor ?: Color.TRANSPARENT)
            .setContentTitle(context.getString(R.string.bcui_notification_paymentSuccess_title))
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_MAX)

        // If the app has no launch activity, the notification is still shown, but tapping it opens
        // nothing and it is not auto-cancelled.
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            // NEW_TASK together with CLEAR_TASK starts the app fresh from its launch activity and
            // drops any existing back stack.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            val pendingIntent: PendingIntent =
                PendingIntent.getActivity(context, 0, it, pendingIntentFlags)

            builder
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
        }

        val notification = builder.build()
        // The built Notification is Parcelable, which is what lets it ride along in the broadcast
        // intent.
        receiverIntent.putExtra(NOTIFICATION_EXTRA, notification)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent. A second
        // payment scheduled before the first alarm fires overwrites the extra, and set with an
        // equal PendingIntent cancels the earlier alarm, so only the latest payment is shown.
        val pendingIntent =
            PendingIntent.getBroadcast(context, 0, receiverIntent, pendingIntentFlags)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // 5 * 1000 = 5000 ms. set is inexact, so delivery may come later, and the WAKEUP type
        // wakes a sleeping device.
        val intervalMillis = 5 * 1000
        // SystemClock.elapsedRealtime() provides a time unaffected by time zone changes
        val triggerAtMillis = SystemClock.elapsedRealtime() + intervalMillis
        alarmManager.set(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            triggerAtMillis,
            pendingIntent
        )
    }

    companion object {
        const val CHANNEL_ID = "BCUiNotificationServiceChannel"
        const val NOTIFICATION_ID = 1
        const val NOTIFICATION_EXTRA = "NOTIFICATION_EXTRA"
        /**
         * FLAG_IMMUTABLE is required for PendingIntents when targeting API 31+;
         * FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
         */
        private val pendingIntentFlags = (
            PendingIntent.FLAG_UPDATE_CURRENT
                or PendingIntent.FLAG_IMMUTABLE
            )
    }
}
