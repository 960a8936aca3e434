/*
 * Checks a PIN against the wrapper on the main thread, returns the outcome, and when a bridge is
 * given pushes the wrapper's host config to it before a success or failure signal.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EnterPinUseCase(private val wrapper: BCWrapper) {

    public suspend operator fun invoke(bridge: NativeJsBridge?, pin: String): Boolean =
        withContext(Dispatchers.Main) {
            try {
                // a wrong PIN is answered with false, not an error
                check(wrapper.unlock(pin))
                // An Exception from these bridge calls also lands in the catch, so the bridge may
                // then get unlockFailed after a true unlock.
                bridge?.let {
                    NativeJsBridge.setSdkHostConfig(bridge.bridge, wrapper.sdkHostConfig.toJson())
                    NativeJsBridge.unlockSuccessful(bridge.bridge)
                }
                true
            } catch (e: Exception) {
                bridge?.let {
                    NativeJsBridge.setSdkHostConfig(bridge.bridge, wrapper.sdkHostConfig.toJson())
                    NativeJsBridge.unlockFailed(bridge.bridge)
                }
                false
            }
        }
}
