package at.privatra.sdk.bluecodesdk.features.webview.vas

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards VAS webview fullscreen-state changes to the model's send flow.
 */
internal class FullscreenStateForwarder(private val model: VasWebViewViewModel) :
    FlowCollector<Boolean> {
    /**
     * Suspends until the model's send flow accepts the value, so upstream fullscreen changes are
     * back-pressured by it.
     */
    override suspend fun emit(value: Boolean) {
        model.sendIsFullscreen.emit(value)
    }
}
