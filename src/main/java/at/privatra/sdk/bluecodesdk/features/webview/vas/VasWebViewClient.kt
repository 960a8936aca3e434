/*
 * Serves packaged app files to VAS web pages and decides, by URL prefix, whether a link is handled
 * natively instead of loaded in the page. Requests under "/assets/" and "/res/" are answered by a
 * WebViewAssetLoader. All other requests fall through to normal loading. At construction,
 * handleUrlLoading is set as the base class's customUrlLoading hook. It closes the page, opens
 * links in the external browser, or swallows them through the callback inherited from
 * CommonWebViewClient.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewAssetLoader.AssetsPathHandler
import androidx.webkit.WebViewAssetLoader.ResourcesPathHandler

import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewClient

internal class VasWebViewClient(
    context: Context,
    clearHistory: () -> Unit,
    loadUrl: (String) -> Unit,
    onInitialPageLoaded: (() -> Unit)? = null,
    goBack: () -> Unit,
    setVisibility: (Int) -> Unit,
    loadLocal: () -> Boolean,
    onPageLoaded: (() -> Unit)? = null,
) : CommonWebViewClient(
    context = context,
    clearHistory = clearHistory,
    loadUrl = loadUrl,
    onInitialPageLoaded = onInitialPageLoaded,
    goBack = goBack,
    setVisibility = setVisibility,
    onPageLoaded = onPageLoaded,
    loadLocal = loadLocal
) {

    /**
     * Only paths starting with these prefixes on the loader's domain are mapped to app assets or
     * resources; any other URL gets no match.
     */
    private val assetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/assets/", AssetsPathHandler(context))
        .addPathHandler("/res/", ResourcesPathHandler(context))
        .build()

    init {
        // Set in init because handleUrlLoading is an extension on this instance and needs the
        // inherited callback.
        customUrlLoading = { url -> handleUrlLoading(url) }
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // A null result means the loader had no match, and WebView then fetches the request
        // itself.
        return assetLoader.shouldInterceptRequest(request.url)
    }

    companion object {
        /**
         * Returns true when the URL is consumed here and false to leave it to default loading; the
         * prefix checks run in order, so the first match wins.
         */
        private fun VasWebViewClient.handleUrlLoading(url: String): Boolean {
            return when {
                url.startsWith("privatra://") -> {
                    // Still returns true when callback is null, so the link is dropped rather than
                    // loaded.
                    callback?.onClose()
                    true
                }

                url.startsWith("externalbrowser://") -> {
                    callback?.let {
                        val modifiedUrl =
                            "https://${url.substring("externalbrowser://".length)}"
                        it.loadExternalBrowser(modifiedUrl)
                    }
                    true
                }

                // The host comparison is case-sensitive, so "Play.google.com" falls through to the
                // else branch.
                url.startsWith("https://") && Uri.parse(url).host.equals(
                    "play.google.com",
                    ignoreCase = false
                ) -> {
                    callback?.loadExternalBrowser(url)
                    true
                }

                // Plain http URLs are consumed with no action, so they never load in the page.
                url.startsWith("http://") -> {
                    true
                }

                else -> {
                    false
                }
            }
        }
    }
}
