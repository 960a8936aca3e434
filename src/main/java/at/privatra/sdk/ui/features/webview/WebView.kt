/*
 * Hosts the SDK's web content and fans one callback out to the base view, the URL-routing client
 * and the JavaScript bridge; the client calls back into this view through lambdas for history,
 * navigation, visibility and titles.
 */
package at.privatra.sdk.ui.features.webview

import android.content.Context
import android.util.AttributeSet
import at.privatra.sdk.ui.features.common.webview.CommonWebView
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback

internal class WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CommonWebView(context, attrs, defStyleAttr) {

    private var callback2: CommonWebViewCallback? = null

    override var callback: CommonWebViewCallback?
        get() = callback2
        set(value) {
            callback2 = value
            super.callback = value
            webViewClient2.callback = value
            // Only a WebViewCallback reaches the bridge; other callback types leave it null, so
            // bridge messages are ignored.
            jsBridge.callback = callback as? WebViewCallback
        }

    private val jsBridge = WebViewJSBridge { clearHistory() }

    // Typed accessors kept apart from the platform's getWebViewClient()/setWebViewClient(android.webkit.WebViewClient)
    @get:JvmName("getWebViewClient_2")
    @set:JvmName("setWebViewClient")
    var webViewClient2: WebViewClient = WebViewClient(
        context,
        { clearHistory() },
        { url -> this.loadUrl(url) },
        { this.goBack() },
        { visibility -> this.post { this.visibility = visibility } },
        { title -> (callback as? WebViewCallback)?.onTitleUpdated(title ?: "") },
    )

    init {
        // Page scripts reach the bridge methods under the global name privatra.
        addJavascriptInterface(jsBridge, "privatra")
        setWebViewClient(webViewClient2)
    }
}
