/*
 * Sets up a PIN with a biometrics choice in the wrapper on the main thread, then stores the
 * tutorial flag and that choice in the repositories and tells an optional bridge of completion
 * with the current SDK state.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases

import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SetupPinUseCase(
    private val wrapper: BCWrapper,
    private val userRepository: UserRepository,
    private val settingsRepository: SettingsRepository,
) {

    suspend operator fun invoke(
        bridge: NativeJsBridge?,
        pin: String,
        useBiometrics: Boolean,
    ): Boolean {
        return withContext(Dispatchers.Main) {
            try {
                // Repositories are written only after setupPin returns, so if it throws they keep
                // their old values and the result is false.
                wrapper.setupPin(pin, useBiometrics)
                settingsRepository.showTutorial = true
                userRepository.useBiometrics = useBiometrics
                bridge?.let {
                    NativeJsBridge.setupPinComplete(
                        it.bridge,
                        wrapper.getSdkState().value)
                }
                true
            } catch (e: Exception) {
                bridge?.let { NativeJsBridge.setupPinFailed(it.bridge) }
                false
            }
        }
    }
}
