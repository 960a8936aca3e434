/*
 * Handles only the haptic-feedback request from the web bridge by passing its feedback type to the
 * device service to vibrate, returning true; every other event returns false.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.presentation.viewservices.device.DeviceService
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

internal class HapticFeedbackHandler(
    private val deviceService: DeviceService,
) : EventHandler {

    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        return when (event) {
            is BridgeEvent.ExecuteHapticFeedback -> {
                deviceService.vibrate(event.payload.hapticFeedbackType)
                true
            }

            else -> false
        }
    }
}
