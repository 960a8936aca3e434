/*
 * Schedules and cancels local notifications for the bridge by passing the event payload fields,
 * together with the stored Context, to NotificationService; both calls take the same identifier
 * field.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import android.content.Context
import at.privatra.sdk.bluecodesdk.presentation.viewservices.notification.NotificationService
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

internal class LocalPushNotificationHandler(
    private val notificationService: NotificationService,
    private val context: Context,
) : EventHandler {
    /**
     * Returns true once the service call returns and false for every other event type.
     */
    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        when (event) {
            is BridgeEvent.SendLocalPushNotification -> notificationService.scheduleNotification(
                context, event.payload.identifier, event.payload.title, event.payload.message, event.payload.delayMs, event.payload.deepLink
            )

            is BridgeEvent.CancelLocalPushNotification -> notificationService.cancelNotification(
                context, event.payload.identifier
            )

            else -> return false
        }
        return true
    }

}
