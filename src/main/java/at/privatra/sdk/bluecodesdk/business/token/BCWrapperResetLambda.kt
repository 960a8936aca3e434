/*
 * Resets the user repository and any custom NFC provider, then pushes the new unlock state and
 * host config to the main JS bridge, closes the bottom sheet and reports success on either the
 * security-reset or the plain-reset bridge call, chosen by secure.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

import timber.log.Timber

internal class BCWrapperResetLambda(
    private val wrapper: BCWrapper,
    private val secure: Boolean,
) {
    suspend operator fun invoke() {
        try {
            wrapper.userRepository.reset()
            wrapper.providerRepository.customNfcProvider?.reset()
            wrapper.bridgeEventHandler.run {
                // This runs after the repositories are reset, so the bridge receives the unlock
                // state that isUnlocked reports afterwards.
                NativeJsBridge.setSdkUnlocked(mainBridge.bridge, wrapper.isUnlocked())
                NativeJsBridge.setSdkHostConfig(
                    mainBridge.bridge,
                    wrapper.sdkHostConfig.toJson()
                )

                handleEvent(mainBridge, BridgeEvent.CloseBottomSheet)
                if (secure) {
                    NativeJsBridge.resetPrivatraForSecurityReasonSuccessful(
                        mainBridge.bridge,
                        true
                    )
                } else NativeJsBridge.resetPrivatraSuccessful(mainBridge.bridge, true)
            }

        } catch (e: Throwable) {
            // Failures are only logged, so the bridge gets no success report and the caller sees
            // no error.
            Timber.e(e, "Error Resetting")
        }
    }
}
