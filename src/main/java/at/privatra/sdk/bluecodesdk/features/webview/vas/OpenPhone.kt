package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.PhoneRequest

/**
 * Requests navigation to a phone-call link.
 */
internal class OpenPhone(private val model: VasWebViewViewModel, private val url: String) {
    /** Emit the phone navigation request. */
    suspend fun run() {
        // The url is forwarded unchanged; this step emits the request and places no call itself.
        model.navRequest.emit(PhoneRequest(url))
    }
}
