/*
 * Takes the database connection result event from the bridge only to log its payload at debug
 * level, and returns false for every other event. It keeps no state.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

import timber.log.Timber

internal class DatabaseHandler() : EventHandler {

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
            is BridgeEvent.SetDatabaseConnectionResult -> {
                // No reply is sent back over the bridge.
                Timber.d("DatabaseConnectionResult: ${event.payload}")
                return true
            }

            else -> {
                return false
            }
        }
    }
}
