/*
 * Collects a connectivity flow in which true means online, and stores its inverse as the view
 * model's webViewOfflineError.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import kotlinx.coroutines.flow.FlowCollector

/**
 * Mirrors connectivity into the model's offline flag, so regaining a connection clears an error
 * that onError set for a network failure.
 */
internal class OfflineStateCollector(private val model: VasWebViewViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Example: an emitted false (offline) sets the error to true.
        model.webViewOfflineError.value = !value
    }
}
