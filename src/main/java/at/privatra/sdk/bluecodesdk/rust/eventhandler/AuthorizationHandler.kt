/*
 * Handles two bridge events and replies on the main bridge: action authorization, which unlocks
 * through the wrapper, and PIN changes. For authorization, a pending biometrics-activation flag in
 * the user repository switches the unlock to the activation path and is cleared first, so it is
 * used once. The result is reported, and the host config is sent whatever the outcome. A PIN
 * change reports success or failure as a SetNewPinResultDto.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.SetNewPinResultDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import timber.log.Timber

internal class AuthorizationHandler(val wrapper: BCWrapper, val userRepository: UserRepository) :
    EventHandler {
    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        when (event) {
            is BridgeEvent.RequestActionAuthorization -> {
                // An exception from either unlock path counts as not authorized, so the bridge
                // still gets an answer.
                val isAuthorized = try {
                    if (userRepository.activateBiometricsOngoing) {
                        // The flag is cleared before the unlock, so even if the unlock throws, the
                        // next request takes the plain unlock path.
                        userRepository.activateBiometricsOngoing = false
                        // useBiometrics takes the activation result; if the call throws,
                        // useBiometrics keeps its previous value.
                        wrapper.unlockToActivateBiometrics(event.payload).also { isActivationSuccessful ->
                            userRepository.useBiometrics = isActivationSuccessful
                        }
                    } else {
                        wrapper.unlock(event.payload)
                    }
                } catch (e: Exception) {
                    false
                }

                // Both branches send the same sdkHostConfig; only the authorization boolean
                // differs.
                if (isAuthorized) {
                    NativeJsBridge.isActionAuthorized(mainContext.bridge, true)
                    NativeJsBridge.setSdkHostConfig(
                        mainContext.bridge,
                        wrapper.sdkHostConfig.toJson()
                    )
                } else {
                    NativeJsBridge.isActionAuthorized(mainContext.bridge, false)
                    NativeJsBridge.setSdkHostConfig(
                        mainContext.bridge,
                        wrapper.sdkHostConfig.toJson()
                    )
                }
                return true
            }
            is BridgeEvent.SetNewPin -> {
                Timber.d("Set New Pin")
                // Throwable, not only Exception, is caught here, so any failure of changePin is
                // reported as a false result.
                try {
                    wrapper.changePin(event.oldPin, event.newPin)
                    NativeJsBridge.setNewPinResult(mainContext.bridge, SetNewPinResultDto(true).toJson())
                } catch (t: Throwable) {
                    Timber.e(t, "Error changing pin")
                    NativeJsBridge.setNewPinResult(mainContext.bridge, SetNewPinResultDto(false).toJson())
                }
                return true
            }
            else -> {
                // Unrelated events return false untouched.
                return false
            }
        }
    }
}
