package at.privatra.sdk.bluecodesdk.presentation.viewservices.notification

import android.content.Context

/**
 * Device service to schedule a local notifications
 */
interface NotificationService {
    /**
     * Schedule a notification
     * @param context: the context from which the notification is scheduled
     * @param identifier: the identifier of the notification
     * @param title: the title of the notification
     * @param message: the message of the notification
     * @param delay: the delay in milliseconds to schedule the notification
     * @param deepLink: deep link that is trigger when the notification is clicked
     */
    fun scheduleNotification(
        context: Context,
        identifier: String?,
        title: String,
        message: String,
        delay: Int?,
        deepLink: String?
    )

    /**
     * Cancels a notification or all notifications with a specific TAG
     * @param context: the context from which the notification is canceled
     * @param identifier: the identifier of the notification
     */
    fun cancelNotification(context: Context, identifier: String)
}
