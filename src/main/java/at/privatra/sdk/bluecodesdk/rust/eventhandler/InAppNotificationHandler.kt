/*
 * Handles three in-app notification events from the web bridge and returns false for all others. A
 * notifications request goes to the wrapper, whose JSON reply is parsed into DTOs and sent back as
 * JSON to the local bridge that asked. Acknowledgements go straight to the wrapper, and an
 * inbox-open request is passed to the main bridge.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.InAppNotificationDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.fromJsonToArray
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.bluecodesdk.utils.awaitTryOrNull

internal class InAppNotificationHandler(
    val wrapper: BCWrapper,
) : EventHandler {

    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        return when (event) {
            is BridgeEvent.RequestInAppNotifications -> {
                // A null reply from the wrapper, or a null from awaitTryOrNull, becomes an empty
                // list, so the result call below receives a list in both cases.
                val notifications = awaitTryOrNull {
                    val notificationsDto: List<InAppNotificationDto>? =
                        wrapper.requestInAppNotifications(
                            event.payload.toParams()
                        )?.fromJsonToArray(InAppNotificationDto::class.java, true, true)

                    notificationsDto
                } ?: emptyList<InAppNotificationDto>()

                NativeJsBridge.setInAppNotificationsResult(
                    localContext.bridge,
                    notifications.toJson()
                )
                true
            }

            is BridgeEvent.SendInAppNotificationAcknowledgement -> {
                wrapper.sendInAppNotificationAcknowledgement(event.payload.toParams())
                true
            }

            is BridgeEvent.OpenInAppNotificationInbox -> {
                // The inbox is opened through the main bridge, not through the bridge that sent
                // the event.
                NativeJsBridge.requestOpenInAppNotificationInbox(mainContext.bridge)
                true
            }

            else -> false
        }
    }

}
