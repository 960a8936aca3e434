/*
 * Web view client that serves the app's packaged files to the page. Requests under /assets/ are
 * answered from app assets and requests under /res/ from app resources; all other requests fall
 * through to normal loading.
 */
package at.privatra.sdk.bluecodesdk.features.webview.rust

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewClient

internal class RustWebViewClient(
    context: Context,
    clearHistory: () -> Unit,
    loadUrl: (url: String) -> Unit,
    goBack: () -> Unit,
    setVisibility: (Int) -> Unit
) : CommonWebViewClient(
    context, clearHistory, loadUrl, null, goBack, setVisibility, null, ::alwaysTrue
) {

    private val assetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context))
        .addPathHandler("/res/", WebViewAssetLoader.ResourcesPathHandler(context))
        .build()

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // The loader returns null for URLs it has no handler for, which lets the web view fetch
        // them itself.
        return assetLoader.shouldInterceptRequest(request.url)
    }

    companion object {
        /**
         * Passed to the base client as its last function argument, so that check always passes.
         */
        private fun alwaysTrue(): Boolean {
            return true
        }
    }
}
