package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge.Companion.setSdkHostConfig
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge.Companion.setSdkUnlocked
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

/**
 * Locks the SDK, pushes the updated host config and locked state to the bridge
 * and notifies listeners through the VAS SDK locked trigger.
 */
internal class RequestLockSdkHandler(private val bcWrapper: BCWrapper,
                                     private val uiStateRepository: UiStateRepository) : EventHandler {
    /**
     * Returns false for any other event type so the next handler can try it; true means this
     * handler consumed the event.
     */
    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        if(event !is BridgeEvent.RequestLockSdk) return false

        // Lock first so the host config read below reflects the locked state rather than the one
        // before locking.
        bcWrapper.lock()

        setSdkHostConfig(mainContext.bridge, bcWrapper.sdkHostConfig.toJson())
        setSdkUnlocked(mainContext.bridge, false)
        uiStateRepository.vasSDKLockedTrigger.emit(Unit)

        return true
    }
}
