/*
 * Keeps the main bridge updated on connectivity changes. handle returns false for every event. At
 * construction, a coroutine in the given scope starts collecting
 * networkObserver.isNetworkConnected(). Each emitted value makes NetworkConnectivityCollector send
 * the observer's current connectivity DTO to the main bridge, if one exists at that moment.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.presentation.viewservices.network.AppNetworkObserver
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class NetworkHandler(
    private val networkObserver: AppNetworkObserver,
    mainCoroutineScope: CoroutineScope,
) : EventHandler {
    // Pushes the current connectivity type to the main bridge whenever connectivity changes.
    private class NetworkConnectivityCollector(private val handler: NetworkHandler) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            // The emitted Boolean is ignored, and the DTO is read fresh from the observer. If no
            // main bridge is registered yet, that update is dropped.
            DependencyProvider.bridgeEventHandler.getMainBridgeOrNull()?.let { mainBridge ->
                NativeJsBridge.setNetworkConnectivityType(
                    mainBridge.bridge,
                    handler.networkObserver.getNetworkConnectedDto()
                )
            }
        }
    }

    init {
        // Collection lasts as long as mainCoroutineScope.
        mainCoroutineScope.launch {
            networkObserver.isNetworkConnected().collect(
                NetworkConnectivityCollector(this@NetworkHandler)
            )
        }
    }

    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent,
    ): Boolean {
        return false
    }
}
