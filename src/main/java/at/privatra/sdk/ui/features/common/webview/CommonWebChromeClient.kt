/*
 * Handles browser-chrome events for the shared web view: new-window requests become loads in the
 * same view, geolocation prompts are answered through the host callback, and load progress is
 * forwarded to it. The callback is assigned from outside after construction, so until then
 * geolocation is denied and progress is dropped. The location service is resolved lazily through
 * Koin on first use.
 */
package at.privatra.sdk.ui.features.common.webview

import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback
import at.privatra.sdk.ui.features.webview.WebViewCallback
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.location.LocationService
import org.koin.core.component.inject

internal class CommonWebChromeClient(
    private val loadUrl: (url: String) -> Unit,
) : WebChromeClient(), KoinComponent {
    var callback: CommonWebViewCallback? = null

    private val locationService: LocationService by inject()

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?,
    ): Boolean {
        // Instead of opening a second window, the focused node's href is requested into a Message
        // from the view's handler and read under the "url" key; with a URL it goes to loadUrl and
        // true is returned, otherwise false reports that no window was opened.
        val data = view?.handler?.obtainMessage()
        view?.requestFocusNodeHref(data)
        val url = data?.data?.getString("url")
        if (url != null) {
            loadUrl.invoke(url)
            return true
        }
        return false
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        // Only a host implementing WebViewCallback can show the prompt; any other callback type,
        // or none, leads to a denial.
        val webViewCallback = this.callback as? WebViewCallback

        // only ask when location services are enabled and the host can show the permission request
        val isActive = locationService.isLocationServiceEnabled()
        // Every answer passes false as the retain flag, so no decision is remembered and each
        // later request from the origin comes back here.
        if (isActive && webViewCallback != null) {
            // trigger user-interface response asking for access
            webViewCallback.requestLocationPermission(
                success = { callback?.invoke(origin, true, false) },
                error = { callback?.invoke(origin, false, false) }
            )
        } else {
            // deny geolocation access for this origin
            callback?.invoke(origin, false, false)
        }
    }

    /**
     * Progress values from 0 to 100 reach the host only when it is a WebViewCallback.
     */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        (callback as? WebViewCallback)?.onLoadingProgressChanged(newProgress)
    }

    /**
     * Returning true marks console messages as handled, so WebView does not log them itself.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean = true
}
