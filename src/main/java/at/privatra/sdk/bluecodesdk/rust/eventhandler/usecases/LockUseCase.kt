/*
 * Locks the wrapper on the main thread and, with a bridge present, pushes the host config, marks
 * the SDK locked and emits a lock trigger.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LockUseCase(
    private val wrapper: BCWrapper,
    private val uiStateRepository: UiStateRepository,
) {
    public suspend operator fun invoke(bridge: NativeJsBridge?): Boolean {
        return withContext(Dispatchers.Main) {
            try {
                wrapper.lock()
                // With a null bridge no lock trigger is emitted, since the emit sits inside this
                // block.
                bridge?.let {
                    NativeJsBridge.setSdkHostConfig(bridge.bridge, wrapper.sdkHostConfig.toJson())
                    NativeJsBridge.setSdkUnlocked(bridge.bridge, false)
                    uiStateRepository.vasSDKLockedTrigger.emit(Unit)
                }
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
