package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

/**
 * init and dispose default to no-ops, so a handler that only reacts to events needs to implement
 * just handle.
 */
internal interface EventHandler {
    fun init(mainContext: NativeJsBridge) {}

    /**
     * Handles the given event for the specified main and local contexts.
     * Returns `true` if the event was handled, `false` otherwise.
     */
    suspend fun handle(
        mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent
    ): Boolean

    fun dispose() {}
}
