package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.ExternalBrowserRequest

/**
 * Requests navigation to an external browser URL.
 */
internal class OpenExternalBrowser(
    private val model: VasWebViewViewModel,
    private val url: String,
) {
    /** Emit the browser navigation request. */
    suspend fun run() {
        // The url is passed through unchanged; this step emits the request and opens nothing
        // itself.
        model.navRequest.emit(ExternalBrowserRequest(url))
    }
}
