/*
 * Copies the session id from a SetSdkSession bridge event into the wrapper and returns false for
 * every other event.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

internal class SdkSessionHandler(private val wrapper: BCWrapper) : EventHandler {
    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        when (event) {
            is BridgeEvent.SetSdkSession -> {
                // Only the wrapper is updated; nothing is sent back over the bridge.
                wrapper.setSdkSessionId(event.payload.id)
                return true
            }
            else -> return false
        }
    }
}
