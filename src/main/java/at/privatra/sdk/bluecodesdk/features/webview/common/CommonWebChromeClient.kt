/*
 * Handles events raised by pages in the SDK WebView. A request to open a new window becomes a load
 * of the focused link through the supplied loadUrl function. Geolocation prompts are answered
 * through the shared callback, and console messages are swallowed.
 */
package at.privatra.sdk.bluecodesdk.features.webview.common

import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.presentation.viewservices.location.LocationService
import org.koin.core.component.inject

internal class CommonWebChromeClient(
    private val loadUrl: (url: String) -> Unit
) : WebChromeClient(), KoinComponent {

    /**
     * Set by CommonWebView's callback setter. While it is null, geolocation prompts are denied
     * without asking the host.
     */
    var callback: CommonWebViewCallback? = null
    private val locationService: LocationService by inject()

    /**
     * Instead of opening a second window, asks WebView to write the focused node's link into a
     * Message taken from the view's handler, reads its "url" entry and loads it in this view.
     * Returns false when the view, handler or url is missing, so no window is created.
     */
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {

        var href: String? = null
        val newContext = view?.handler
        val href1: Message? = if (view != null && newContext != null) {
            newContext.obtainMessage()
        } else {
            null
        }
        view?.requestFocusNodeHref(href1)

        if (href1?.data != null) {
            href = href1.data.getString("url")
        }

        if (href != null) {
            loadUrl(href)
            return true
        }

        return false
    }

    // location is only granted when the location service is enabled and a callback is set, otherwise it is denied
    override fun onGeolocationPermissionsShowPrompt(origin: String?, geolocationCallback: GeolocationPermissions.Callback?) {
        val isLocationPermissionGranted = locationService.isLocationServiceEnabled
        val webViewCallback = callback
        if ( !isLocationPermissionGranted || webViewCallback == null){
            // The final false means the decision is not retained, so the page is asked again on
            // its next request.
            geolocationCallback?.invoke(origin, false, false)
            return
        }

        val success: () -> Unit = {
            geolocationCallback?.invoke(origin, true, false)
        }
        val error: (error: BCUiError) -> Unit = {
            geolocationCallback?.invoke(origin, false, false)
        }
        webViewCallback.requestLocationPermission(success, error)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // override and return true to prevent the default js console logging
        return true
    }
}
