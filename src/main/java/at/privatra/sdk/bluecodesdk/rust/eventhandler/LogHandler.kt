/*
 * Writes DebugLog payloads from the bridge to Timber at debug level, returning true for them and
 * false for any other event.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import timber.log.Timber

internal class LogHandler : EventHandler {
    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        when (event) {
            is BridgeEvent.DebugLog -> Timber.d(event.payload)
            else -> return false
        }
        return true
    }

}
