/*
 * Handles PIN entry and biometric unlock requests that arrive from the JS bridge. PIN entry goes
 * straight to EnterPinUseCase together with the main bridge. A biometric request reduces its
 * outcome to true, false or null, pushes the current host config, and then reports either success
 * or the wrapper's current unlocked state. A false outcome also turns off the stored biometrics
 * preference.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import androidx.fragment.app.FragmentActivity

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.EnterPinUseCase
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.token.BCTokenException

internal class EnterPinHandler(
    private val wrapper: BCWrapper,
    private val userRepository: UserRepository,
    private val enterPinUseCase: EnterPinUseCase
) : EventHandler {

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
            is BridgeEvent.EnterPin -> {
                val request = event.payload

                // The use case receives the whole main bridge, and this handler sends nothing
                // itself for a PIN.
                enterPinUseCase(
                    bridge = mainContext,
                    pin = request
                )

                return true
            }

            is BridgeEvent.UnlockWithBiometrics -> {
                // True or false comes from the wrapper, and a BCTokenException maps to false. Any
                // other exception maps to null, including a failed cast when the activity is not a
                // FragmentActivity. A missing activity also yields null.
                val unlocked = try {
                    val activity = DependencyProvider.activity?.get() as FragmentActivity?
                    activity?.let {
                        this.wrapper.unlockWithBiometrics(activity = it)
                    }
                } catch (ignored: BCTokenException) {
                    false
                } catch (ignored: Exception) {
                    null
                }

                // The host config is sent in every case and always before the unlock result.
                NativeJsBridge.setSdkHostConfig(
                    bridge = mainContext.bridge,
                    config = this.wrapper.sdkHostConfig.toJson()
                )

                when (unlocked) {
                    // Null reports the wrapper's state and leaves the biometrics setting
                    // unchanged.
                    null -> {
                        NativeJsBridge.setSdkUnlocked(
                            bridge = mainContext.bridge,
                            isUnlocked = wrapper.isUnlocked()
                        )
                    }

                    true -> {
                        NativeJsBridge.unlockSuccessful(
                            bridge = mainContext.bridge
                        )
                    }

                    false -> {
                        // False disables biometrics in the repository and then reports the
                        // unlocked state, as in the null case.
                        userRepository.useBiometrics = false
                        NativeJsBridge.setSdkUnlocked(
                            bridge = mainContext.bridge,
                            isUnlocked = wrapper.isUnlocked()
                        )
                    }
                }
                return true
            }

            else -> {
                return false
            }
        }
    }
}
