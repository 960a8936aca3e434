/*
 * Takes bridge error events and logs their payload at error level through Timber, and returns
 * false for any other event. Nothing is sent back over the bridge, and no state is kept.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

import timber.log.Timber

internal class ErrorEventHandler: EventHandler {

    override fun dispose() {
        super.dispose()
    }

    override fun init(bridge: NativeJsBridge) {
        super.init(bridge)
    }

    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        when (event) {
            is BridgeEvent.ErrorEvent -> {
                Timber.e("Received error: ${event.payload}")
                return true
            }

            else -> {
                return false
            }
        }
    }
}
