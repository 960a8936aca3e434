/*
 * Declares the notification service: createNotificationChannel prepares the channel, and
 * schedulePaymentSuccess takes merchant and amount as ready strings.
 */
package at.privatra.sdk.ui.presentation.viewservices.notification

import android.content.Context

/**
 * Posts the local payment-success notification.
 */
internal interface NotificationService {
    fun createNotificationChannel(context: Context)

    fun schedulePaymentSuccess(context: Context, merchant: String, amount: String)
}
