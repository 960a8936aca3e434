/*
 * Lets the web view clients hand closing, location permission requests, external links and errors
 * to the host screen.
 */
package at.privatra.sdk.bluecodesdk.features.webview.common

import at.privatra.sdk.bluecodesdk.business.models.BCUiError

internal interface CommonWebViewCallback {
    fun onClose()
    fun requestLocationPermission(success: () -> Unit, error: (BCUiError) -> Unit)
    fun loadExternalBrowser(url: String)
    fun loadPhone(url: String)
    fun loadMailto(url: String)
    fun onError(errorType: BCUiError)
}
