/*
 * Wraps a web view so page messages reach a callback and native payloads reach the page. Setting
 * callback passes it to the base class, the client and the JS bridge. The init block registers the
 * bridge as the page object "android" and installs the client.
 */
package at.privatra.sdk.bluecodesdk.features.webview.rust

import android.content.Context
import android.util.AttributeSet
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebView
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback

internal class RustWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CommonWebView(context, attrs, defStyleAttr) {

    private val jsBridge = RustWebViewJSBridge(context)

    override var callback: CommonWebViewCallback? = null
        set(value) {
            field = value
            super.callback = value
            webViewClient.callback = value
            // The bridge receives only a RustWebViewCallback; any other callback type leaves it
            // null.
            jsBridge.callback = callback as? RustWebViewCallback
        }

    var webViewClient: RustWebViewClient = RustWebViewClient(
        context,
        ::clearHistory,
        ::loadUrl,
        ::goBack,
        { post { visibility = it } }
    )

    init {
        addJavascriptInterface(jsBridge, "android")
        setWebViewClient(webViewClient)
        settings.allowFileAccess = true // allow to file:///
        settings.allowContentAccess = true
        settings.textZoom = 100
    }

    fun notifyWebView(payload: String) {
        jsBridge.notifyWebView(this, payload)
    }
}
