/*
 * Sends the front end's telemetry payload through the wrapper and reports the result on the local
 * bridge: on success the payload is echoed back as JSON, on failure a failure call with no data is
 * made. Other event types return false.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge.Companion.didSendTelemetrySuccessful
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge.Companion.failedToSendTelemetry
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

internal class TelemetryHandler(
    private val wrapper: BCWrapper,
) : EventHandler {

    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean =
        when (event) {
            is BridgeEvent.SendTelemetryRequest -> {
                val success = wrapper.sendTelemetryRequest(event.payload)
                // Either way the event counts as handled, so a failed send is signalled only
                // through failedToSendTelemetry.
                if (success) {
                    didSendTelemetrySuccessful(localContext.bridge, event.payload.toJson())
                } else {
                    failedToSendTelemetry(localContext.bridge)
                }
                true
            }
            else -> false
        }
}
