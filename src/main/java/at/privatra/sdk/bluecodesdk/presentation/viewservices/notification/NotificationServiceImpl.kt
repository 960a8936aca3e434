/*
 * Schedules local notifications by packing the title, message, tag and deep link into WorkManager
 * input data and enqueuing a one-time NotificationWorker after a delay. When the work runs, the
 * worker creates the channel, builds the notification and posts it under the tag with one fixed
 * numeric id, so only the tag tells posted notifications apart. Cancelling by identifier removes
 * both the pending work carrying that tag and any shown notification with that tag and id.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.business.extensions.deepLink
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.provider.getString
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import java.util.concurrent.TimeUnit
import org.koin.core.component.inject

internal class NotificationServiceImpl : NotificationService, KoinComponent {
    override fun scheduleNotification(
        context: Context,
        identifier: String?,
        title: String,
        message: String,
        delay: Int?,
        deepLink: String?
    ) {
        // A null identifier falls back to DEFAULT_TAG as both the data tag and the work tag, so
        // cancelling with that value still matches.
        val inputData = Data.Builder()
            .putString(NotificationWorker.NOTIFICATION_TAG, identifier ?: NotificationWorker.DEFAULT_TAG)
            .putString(NotificationWorker.NOTIFICATION_TITLE, title)
            .putString(NotificationWorker.NOTIFICATION_MESSAGE, message)
            .putString(NotificationWorker.NOTIFICATION_DEEP_LINK, deepLink)
            .build()

        val request = OneTimeWorkRequestBuilder<NotificationWorker>()
            .setInitialDelay((delay ?: 5000).toLong(), TimeUnit.MILLISECONDS)
            .setInputData(inputData)
            .addTag(identifier ?: NotificationWorker.DEFAULT_TAG)
            .build()
        // A plain enqueue is not unique work, so scheduling one identifier twice leaves two
        // requests, and the later post replaces the earlier one because tag and id are equal.
        WorkManager.getInstance(context).enqueue(request)
    }

    override fun cancelNotification(context: Context, identifier: String) {
        // Cancels pending work first, then the shown notification, since either may exist
        // depending on whether the delay has already passed.
        WorkManager.getInstance(context).cancelAllWorkByTag(identifier ?: NotificationWorker.DEFAULT_TAG)
        context.getSystemService(Context.NOTIFICATION_SERVICE)?.let {
            (it as NotificationManager).cancel(identifier ?: NotificationWorker.DEFAULT_TAG, STATIC_NOTIFICATION_ID)
        }
    }

    class NotificationWorker(context: Context, params: WorkerParameters) :
        Worker(context, params),
        KoinComponent {
        private val providerRepository: ProviderRepository by inject()

        override fun doWork(): Result {
            val tag = inputData.getString(NOTIFICATION_TAG)
            val title = inputData.getString(NOTIFICATION_TITLE)
            val message = inputData.getString(NOTIFICATION_MESSAGE)
            val deepLink = inputData.getString(NOTIFICATION_DEEP_LINK)
            // A missing title or message posts nothing but still returns success, so WorkManager
            // does not retry.
            if (title != null && message != null) {
                // Runs on every notification; creating an existing channel id again keeps the
                // channel and refreshes its name and description from current translations.
                createNotificationChannel()
                val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager
                val builder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
                    .setSmallIcon(R.drawable.bcui_ic_privatra_notification)
                    .setColor(0)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                // Prefers the intent of the live activity held by DependencyProvider, then the
                // app's launch intent; if both are null, the notification has no tap action.
                val activity = DependencyProvider.activity?.get() as FragmentActivity?
                val activityIntent = activity?.intent ?: applicationContext
                    .packageManager
                    .getLaunchIntentForPackage(applicationContext.packageName)
                activityIntent?.let {
                    // Assignment replaces every flag the intent already had with SINGLE_TOP alone.
                    it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    it.deepLink = deepLink

                    val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    // Request code 0 plus FLAG_UPDATE_CURRENT means a matching earlier pending
                    // intent is updated with the new extras instead of a new one being created.
                    val pendingIntent = PendingIntent.getActivity(applicationContext, 0, it, flags)
                    builder.setContentIntent(pendingIntent)
                    builder.setAutoCancel(true)
                }

                notificationManager.notify(tag, STATIC_NOTIFICATION_ID, builder.build())
            }
            return Result.success()
        }

        private fun createNotificationChannel() {
            val nativeTranslation = providerRepository.getString { it.notificationPaymentChannelName }
            val channelPayment = NotificationChannelCompat
                .Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(nativeTranslation)
                .setDescription(providerRepository.getString { it.notificationPaymentChannelDescription })
                .build()

            NotificationManagerCompat.from(applicationContext).createNotificationChannel(channelPayment)
        }

        companion object {
            const val NOTIFICATION_TAG = "notification_tag"
            const val NOTIFICATION_TITLE = "notification_title"
            const val NOTIFICATION_MESSAGE = "notification_message"
            const val NOTIFICATION_DEEP_LINK = "notification_deep_link"
            const val DEFAULT_TAG = "9880"
            private const val CHANNEL_ID = "BCUiNotificationServiceChannel"
        }
    }

    companion object {
        private const val STATIC_NOTIFICATION_ID = 9880
    }
}
