package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge.Companion.setSdkHostConfig
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

/**
 * Handles [BridgeEvent.RequireNewBluecodes] by locking the SDK, pushing the updated
 * host config to the bridge and notifying listeners through the VAS SDK locked trigger.
 */
internal class RequireNewPrivatraHandler(private val bcWrapper: BCWrapper,
                                         private val uiStateRepository: UiStateRepository) : EventHandler {
    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        if(event !is BridgeEvent.RequireNewBluecodes) return false

        // Lock before reading sdkHostConfig so the pushed config is the post-lock one.
        bcWrapper.lock()
        setSdkHostConfig(mainContext.bridge, bcWrapper.sdkHostConfig.toJson())
        // Unlike the lock request handler, this does not call setSdkUnlocked(false) on the bridge.
        uiStateRepository.vasSDKLockedTrigger.emit(Unit)
        return true
    }
}
