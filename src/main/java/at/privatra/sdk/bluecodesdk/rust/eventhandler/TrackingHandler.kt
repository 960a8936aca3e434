/*
 * Converts tracking events from the front end into UI tracking events and hands them to the
 * NotificationRepository, first emitting the raw payload on its event stream and then posting the
 * converted event.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.notification.NotificationRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.toBCUiTrackingEvent

/**
 * Used to handle tracking events coming from the FE.
 */
internal class TrackingHandler(
    private val notificationRepository: NotificationRepository,
) : EventHandler {

    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean = when (event) {
        is BridgeEvent.SendTrackingEvent -> {
            // A payload that does not convert yields null, so nothing is emitted or posted, yet
            // the event still counts as handled.
            event.payload.toBCUiTrackingEvent()?.let { uiTrackingEvent ->
                notificationRepository.event.emit(event.payload)
                notificationRepository.post(uiTrackingEvent)
            }
            true
        }
        else -> false
    }
}
