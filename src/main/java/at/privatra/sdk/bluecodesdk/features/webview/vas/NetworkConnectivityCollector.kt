package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.presentation.viewservices.network.AppNetworkObserver

/**
 * Watches network connectivity and hands each change to a collector bound to the VAS webview model.
 */
internal class NetworkConnectivityCollector(
    private val observer: AppNetworkObserver,
    private val model: VasWebViewViewModel,
) {
    /** Start collecting connectivity changes. Suspends for the lifetime of the collection. */
    suspend fun run() {
        // A new OfflineStateCollector is built per run, so each collection starts fresh; run only
        // returns when the upstream flow completes or is cancelled.
        observer.isNetworkConnected().collect(OfflineStateCollector(model))
    }
}
