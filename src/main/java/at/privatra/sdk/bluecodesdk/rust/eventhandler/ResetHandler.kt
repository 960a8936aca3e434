/*
 * Calls reset on the wrapper for a ResetPrivatra bridge event and reports it handled; any other
 * event returns false with nothing done.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

internal class ResetHandler(private val bcWrapper: BCWrapper) : EventHandler {
    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        if(event !is BridgeEvent.ResetPrivatra) return false

        bcWrapper.reset()
        return true
    }
}
