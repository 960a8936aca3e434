/*
 * Drives the page lifecycle of a WebView: each successful load of the shown page can fire the
 * initial-load and page-loaded hooks, clears history, updates the title and makes the view
 * visible, and failures go to a callback. The error hooks mark a failure through handleError, and
 * onPageStarted clears it for the next navigation, so this class does not make a failed page
 * visible. Error handlers swap a latch that onPageFinished awaits before it decides success.
 * Before the WebView navigates itself, mailto and tel links, HTTPS PDFs and an optional custom
 * hook are intercepted.
 */
package at.privatra.sdk.bluecodesdk.features.webview.common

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

import at.privatra.sdk.bluecodesdk.business.models.BCUiNetworkError
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.network.BCNetworkUtil

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

internal open class CommonWebViewClient(
    private val context: Context,
    private val clearHistory: () -> Unit,
    private val loadUrl: (url: String) -> Unit,
    private val onInitialPageLoaded: (() -> Unit)? = null,
    private val goBack: () -> Unit,
    private val setVisibility: (visibility: Int) -> Unit,
    private val onTitleUpdated: ((title: String?) -> Unit)? = null,
    private val loadLocal: () -> Boolean = { false },
    private val onPageLoaded: (() -> Unit)? = null
) : WebViewClient(), KoinComponent {
    // Set after a 404 on the shown page, so the next onPageStarted returns at once and does not
    // reset loadFailed.
    private var ignoreNextStart = false
    // Stays true from handleError until the next counted onPageStarted, and while it is true
    // onPageFinished skips every success step.
    private var loadFailed = false
    // Starts at count zero, so await returns at once; error handlers replace it with a count-one
    // latch and count it down when they finish.
    private var pageLatch: CountDownLatch = CountDownLatch(0)

    // Lets onInitialPageLoaded fire once, and is reset when the view finishes on about:blank, so
    // the next real page counts as initial again.
    var isInitialPageLoaded = AtomicBoolean(false)

    var callback: CommonWebViewCallback? = null

    // Returning true consumes the navigation; false or null lets the WebView load it.
    var customUrlLoading: ((url: String) -> Boolean)? = null

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // A finish counts as a page load only when it is for the URL the view currently shows and
        // that URL is not about:blank.
        val viewUrlBaseUrl = view?.url?.split("\\?")?.get(0)
        val requestBaseUrl = url?.split("\\?")?.get(0)
        if (viewUrlBaseUrl != null && !viewUrlBaseUrl.equals("about:blank", ignoreCase = true) && viewUrlBaseUrl == requestBaseUrl) {
            try {
                pageLatch.await()
            } catch (e: InterruptedException) {}

            if (!loadFailed && !url.equals("about:blank", ignoreCase = true)) {
                if (isInitialPageLoaded.compareAndSet(false, true)) {
                    onInitialPageLoaded?.invoke()
                }

                onPageLoaded?.invoke()
                clearHistory()
                onTitleUpdated?.invoke(view?.title)
                setVisibility(View.VISIBLE)
            }
        }

        // With a null view URL, equals on the null receiver returns false, so the flag is kept.
        if (viewUrlBaseUrl.equals("about:blank", ignoreCase = true)) {
            isInitialPageLoaded.set(false)
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (ignoreNextStart) {
            ignoreNextStart = false
            return
        }

        // When offline with no local fallback, the load is reported as a host-lookup failure, and
        // the latch and loadFailed are not reset.
        if (!BCNetworkUtil.isNetworkConnected(context) && !loadLocal()) {
            handleError(ERROR_HOST_LOOKUP)
            return
        }

        pageLatch = CountDownLatch(0)
        loadFailed = false

        // Matched anywhere in the URL, not only as the scheme, and the page load itself is not
        // cancelled here.
        url?.let {
            if (it.contains("mailto:")) {
                callback?.loadMailto(it)
            } else if (it.contains("tel:")) {
                callback?.loadPhone(it)
            }
        }
    }

    @Deprecated("", ReplaceWith(""))
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // This older hook only leaves the latch counted down and does not mark the load failed.
        pageLatch = CountDownLatch(1)
        pageLatch.countDown()
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        pageLatch = CountDownLatch(1)

        val errorCode = errorResponse?.statusCode
        errorCode?.let {
            // Only a 404 whose request URL equals the view's URL is a failure, and other statuses
            // are ignored.
            if (errorCode == 404) {
                if (view?.url == request?.url?.toString()) {
                    ignoreNextStart = true
                    handleError(errorCode)
                }
            }
        }
        pageLatch.countDown()

        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // A null URL is reported as a network error and consumed.
        url ?: run {
            callback?.onError(BCUiNetworkError)
            return true
        }

        if (url.contains("mailto:")) {
            callback?.loadMailto(url)
            return true
        } else if (url.contains("tel:")) {
            callback?.loadPhone(url)
            return true
        } else if (url.endsWith(".pdf") and url.startsWith("https://")) {
            loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=${url}")
            return true
        }

        customUrlLoading?.invoke(url)?.let {
            if (it) return true
        }

        return super.shouldOverrideUrlLoading(view, url)
    }

    // A 404 or host lookup goes to onError, an unsupported scheme goes back after 100 ms on the
    // main thread, and any other code only sets loadFailed.
    private fun handleError(errorCode: Int?) {
        loadFailed = true

        if (errorCode == 404 || errorCode == ERROR_HOST_LOOKUP) {
            this.callback?.onError(BCUiNetworkError)
        } else if (errorCode == ERROR_UNSUPPORTED_SCHEME) {
            Handler(Looper.getMainLooper()).postDelayed({
                goBack()
            }, 100)
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        webResourceError: WebResourceError?
    ) {
        pageLatch = CountDownLatch(1)

        // Only handle errors of the page shown in the view
        val viewUrlBaseUrl = view?.url?.split("\\?")?.get(0)
        val requestBaseUrl = request?.url?.toString()?.split("\\?")?.get(0)
        // An error is handled when the view shows about:blank or the request's URL, and otherwise
        // the latch is released without marking a failure.
        if (viewUrlBaseUrl == null || (!viewUrlBaseUrl.equals("about:blank", ignoreCase = true)
                    && viewUrlBaseUrl != requestBaseUrl)
        ) {
            pageLatch.countDown()
            return
        }

        handleError(webResourceError?.errorCode)
        pageLatch.countDown()
    }

    companion object
}
