/*
 * Drives a WebView's page lifecycle for the SDK's web screens and reports results through the
 * constructor lambdas and an optional callback. Load errors and HTTP errors on the page being
 * shown go through handleError. handleError sets an error flag and then either posts a delayed
 * goBack or reports BCUiNetworkError. onPageFinished waits on a latch, hides the loading indicator
 * and skips the success path when that flag is set. A successful finish fires onInitialPageLoaded
 * once, then clears history, updates the title and makes the view visible. mailto:, tel: and https
 * PDF links are diverted instead of loaded.
 */
package at.privatra.sdk.ui.features.common.webview

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import at.privatra.sdk.network.BCNetworkUtil
import at.privatra.sdk.bluecodesdk.business.models.BCUiNetworkError
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback
import at.privatra.sdk.ui.features.webview.WebViewCallback
import at.privatra.sdk.bluecodesdk.injection.KoinComponent

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

internal open class CommonWebViewClient(
    private val context: Context,
    private val clearHistory: () -> Unit,
    private val loadUrl: (url: String) -> Unit,
    private val onInitialPageLoaded: (() -> Unit)? = null,
    private val goBack: () -> Unit,
    private val setVisibility: (visibility: Int) -> Unit,
    private val onTitleUpdated: ((title: String?) -> Unit)? = null
) :
    WebViewClient(), KoinComponent {

    /**
     * Receives errors and mailto/tel hand-offs; when it is also a WebViewCallback it gets
     * loading-indicator updates as well.
     */
    var callback: CommonWebViewCallback? = null
    /**
     * Consulted last in shouldOverrideUrlLoading; returning true means the URL was handled and the
     * WebView does not load it.
     */
    var customUrlLoading: ((url: String) -> Boolean)? = null

    /**
     * Set by handleError and cleared only in onPageStarted while the network is connected, so one
     * failure suppresses the success path of onPageFinished until the next started load.
     */
    private var errorOccurred = false
    /**
     * Set after a 404 on the current page so the following onPageStarted is skipped entirely,
     * leaving errorOccurred set and the loading indicator untouched.
     */
    private var ignoreNextPageStart = false
    /**
     * onPageFinished waits on this latch before acting; each path that assigns it leaves it
     * counted down to zero before returning.
     */
    private var pageLoadLatch = CountDownLatch(0)
    /**
     * Flips to true on the first successful onPageFinished, so onInitialPageLoaded runs at most
     * once per client.
     */
    var isInitialPageLoaded = AtomicBoolean(false)

    @Suppress("DEPRECATION")
    @Deprecated("")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        pageLoadLatch = CountDownLatch(1)
        pageLoadLatch.countDown()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        pageLoadLatch = CountDownLatch(1)

        val currentUrl = view?.url?.split("\\?")?.getOrNull(0)
        val failingUrl = request?.url?.toString()?.split("\\?")?.getOrNull(0)
        // Only errors for the main page matter: failures are ignored unless the shown URL is
        // about:blank or equals the failing URL.
        if (currentUrl != null && (currentUrl.equals("about:blank", ignoreCase = true) || currentUrl == failingUrl)) {
            handleError(error?.errorCode)
        }

        pageLoadLatch.countDown()
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        val statusCode = errorResponse?.statusCode
        pageLoadLatch = CountDownLatch(1)

        // A 404 counts only for the document itself, compared by full URL; a 404 on an image or
        // script is ignored. handleError(404) reports BCUiNetworkError.
        if (statusCode == 404 && view?.url == request?.url?.toString()) {
            ignoreNextPageStart = true
            handleError(statusCode)
        }

        pageLoadLatch.countDown()
        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        if (ignoreNextPageStart) {
            ignoreNextPageStart = false
            return
        }

        // Without a connection the page is not treated as loading; ERROR_NO_CONNECTION makes
        // handleError flag the error and report BCUiNetworkError.
        if (BCNetworkUtil.isNetworkConnected(context)) {
            pageLoadLatch = CountDownLatch(0)
            errorOccurred = false
            (callback as? WebViewCallback)?.onShowLoading(true)
            // mailto: and tel: URLs that reach this point are handed to the callback here as well
            // as in shouldOverrideUrlLoading.
            if (url?.contains("mailto:") == true) {
                callback?.loadMailto(url)
            } else if (url?.contains("tel:") == true) {
                callback?.loadPhone(url)
            }
        } else {
            handleError(ERROR_NO_CONNECTION)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        val currentUrl = view?.url?.split("\\?")?.getOrNull(0)
        val requestUrl = url?.split("\\?")?.getOrNull(0)
        // Finish events for about:blank or for a URL other than the one the WebView shows are
        // ignored, so loading state and visibility change only for the shown page.
        if (currentUrl == null ||
            currentUrl.equals("about:blank", ignoreCase = true) ||
            currentUrl != requestUrl
        ) {
            return
        }

        try {
            pageLoadLatch.await()
        } catch (e: InterruptedException) {

        }

        (callback as? WebViewCallback)?.onShowLoading(false)

        // After an error the loading indicator is still hidden, but visibility, history and title
        // are left as they are.
        if (errorOccurred || url.equals("about:blank", ignoreCase = true)) {
            return
        }

        if (isInitialPageLoaded.compareAndSet(false, true)) {
            onInitialPageLoaded?.invoke()
        }

        // The clearHistory lambda runs after every successful page, not just the first.
        clearHistory.invoke()
        onTitleUpdated?.invoke(view!!.title)
        setVisibility.invoke(View.VISIBLE)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // A null URL is reported as BCUiNetworkError and the load is cancelled by returning true.
        if (url == null) {
            callback?.onError(BCUiNetworkError)
            return true
        }
        return when {
            url.contains("mailto:") -> {
                callback?.loadMailto(url)
                true
            }

            url.contains("tel:") -> {
                callback?.loadPhone(url)
                true
            }

            (url.endsWith(".pdf") and url.startsWith("https://")) -> {
                val openGoogleDocs = "https://drive.google.com/viewerng/viewer?embedded=true&url=$url"
                loadUrl.invoke(openGoogleDocs)
                true
            }

            // Only a true result consumes the URL; false or a null lambda falls through to the
            // default WebView handling.
            customUrlLoading?.invoke(url) == true -> {
                true
            }

            else -> super.shouldOverrideUrlLoading(view, url)
        }
    }

    /**
     * Any call marks the page as failed; only the listed codes trigger further action, and other
     * codes just set the flag.
     */
    private fun handleError(errorCode: Int?) {
        errorOccurred = true
        when (errorCode) {
            // The 100 ms postDelayed means goBack runs in a later message, outside this WebView
            // callback.
            ERROR_SCRYPT_FILE_NOT_FOUND -> {
                // navigate back after a short delay on the main thread
                Handler(Looper.getMainLooper()).postDelayed({
                    invokeGoBack()
                }, INTERVAL_SCRYPT_GOBACK_DELAY.toLong())
            }

            ERROR_NO_CONNECTION, ERROR_SCRYPT_REQUEST_FAILED -> {
                callback?.onError(BCUiNetworkError)
            }
        }
    }

    private fun invokeGoBack() {
        goBack.invoke()
    }

    companion object {
        /**
         * Compared in handleError against WebResourceError codes and HTTP status; 404 is the
         * status passed in from onReceivedHttpError.
         */
        private const val ERROR_NO_CONNECTION = -2
        private const val ERROR_SCRYPT_FILE_NOT_FOUND = -10
        private const val ERROR_SCRYPT_REQUEST_FAILED = 404
        private const val INTERVAL_SCRYPT_GOBACK_DELAY = 100
    }

}
