/*
 * Adds URL interception rules to the common web view client by installing customUrlLoading at
 * construction. The rules are checked top to bottom. Each matching branch returns true, and only
 * URLs that match none of them return false.
 */
package at.privatra.sdk.bluecodesdk.features.webview.alipay

import android.content.Context
import android.net.Uri
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewClient
import at.privatra.sdk.bluecodesdk.utils.tryOrNull

internal class AlipayWebViewClient(
    context: Context,
    clearHistory: () -> Unit,
    loadUrl: (String) -> Unit,
    onInitialPageLoaded: (() -> Unit)? = null,
    goBack: () -> Unit,
    setVisibility: (Int) -> Unit,
    onPageLoaded: (() -> Unit)? = null,
) : CommonWebViewClient(
    context = context,
    clearHistory = clearHistory,
    loadUrl = loadUrl,
    onInitialPageLoaded = onInitialPageLoaded,
    goBack = goBack,
    setVisibility = setVisibility,
    onPageLoaded = onPageLoaded,
) {

    init {
        customUrlLoading = { url ->
            when {
                url.startsWith("privatra://") -> {
                    callback?.onClose()
                    true
                }

                // A URL ending in ac-fe-adaptor?ACCodeValue=abc calls onPayment("abc"). If the
                // parameter is missing or the URL cannot be parsed, nothing is reported, but the
                // URL still returns true.
                url.startsWith("https://render.alipay.com/p/w/ac-fe-adaptor") -> {
                    tryOrNull { Uri.parse(url) }
                        ?.getQueryParameter("ACCodeValue")
                        ?.let { code -> (callback as? AlipayWebViewCallback)?.onPayment(code) }
                    true
                }

                url.startsWith("externalbrowser://") -> {
                    callback?.loadExternalBrowser("https://${url.substring(18, url.length)}")
                    true
                }

                // A URL without a host gives null, and the null-safe equals then returns false.
                url.startsWith("https://") && Uri.parse(url).host.equals("play.google.com") -> {
                    callback?.loadExternalBrowser(url)
                    true
                }

                url.startsWith("http://") -> true

                else -> false
            }
        }
    }

    companion object
}
