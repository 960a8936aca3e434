/*
 * Serves current-location requests from the bridge through the provider held in
 * ProviderRepository. A received location is posted back to the main bridge inside
 * mainCoroutineScope, while an error is only logged and nothing is sent back.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import android.location.Location
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.toDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

internal class LocationHandler(
    private val providerRepository: ProviderRepository,
    private val mainCoroutineScope: CoroutineScope
) : EventHandler {

    private fun onLocationReceived(bridge: NativeJsBridge, location: Location) {
        // Launching lets the provider's plain callback reach the bridge through the main scope;
        // the reply always goes to mainContext, even if the request came from another bridge.
        mainCoroutineScope.launch {
            NativeJsBridge.setCurrentLocation(
                bridge.bridge,
                location.toDto().toJson()
            )
        }
    }

    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        when (event) {
            is BridgeEvent.RequestCurrentLocation -> {
                providerRepository.locationProvider?.getLocation(
                    event.payload.accuracy,
                    { it -> onLocationReceived(mainContext, it) },
                    ::logLocationError,
                    true
                ) ?: throw Exception("Location provider provider not set!")
            }

            else -> return false
        }
        return true
    }

    private fun logLocationError(it: BCUiError) {
        Timber.e(it)
    }

}
