/*
 * Handles only SetupPin events, passing the pin and biometrics choice to SetupPinUseCase along
 * with the main bridge; every other event returns false.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.SetupPinUseCase

internal class SetupPinHandler(
    private val setupPinUseCase: SetupPinUseCase,
) : EventHandler {

    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean =
        when (event) {
            is BridgeEvent.SetupPin -> {
                // The main bridge is passed here, not the local one, so the use case works against
                // the main bridge.
                setupPinUseCase(mainContext, event.pin, event.enableBiometrics)
                true
            }
            else -> false
        }
}
