package at.privatra.sdk.bluecodesdk.features.webview.vas

/**
 * Reports the current VAS fullscreen state to the model's send flow.
 */
internal class SendFullscreenState(private val model: VasWebViewViewModel) {
    /** Emit the current fullscreen flag on the model's send flow. */
    suspend fun run() {
        // Sends a one-off snapshot of the flag's current value; later changes are not followed
        // here.
        model.sendIsFullscreen.emit(model.uiStateRepository.isVasFullscreen.value)
    }
}
