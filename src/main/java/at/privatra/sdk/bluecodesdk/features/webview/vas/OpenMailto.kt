package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.MailtoRequest

/**
 * Requests navigation to a mailto: link.
 */
internal class OpenMailto(private val model: VasWebViewViewModel, private val url: String) {
    /** Emit the mailto request. */
    suspend fun run() {
        // The url is forwarded as given, with no check for the mailto: scheme here.
        model.navRequest.emit(MailtoRequest(url))
    }
}
