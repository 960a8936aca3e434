/*
 * Extends the shared web view with an Alipay client and a JavaScript bridge, and passes one
 * callback object to the parent class, the client and the bridge. The client receives lambdas that
 * call back into this view, so navigation, history clearing, visibility and page-load events
 * raised there act on this instance.
 */
package at.privatra.sdk.bluecodesdk.features.webview.alipay

import android.content.Context
import android.util.AttributeSet
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebView
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback

internal class AlipayWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CommonWebView(context, attrs, defStyle) {

    private var callbackListener: CommonWebViewCallback? = null
    private val jsBridge = AlipayWebViewJSBridge()
    /**
     * Starts as a no-op rather than null. The client below reads it each time the initial page
     * has loaded.
     */
    private var initialPageLoadedAction: (() -> Unit)? = {}

    /**
     * After every page load, sendLanguage and sendTheme run before the externally set
     * onPageLoaded. setVisibility is posted, so the change runs from the view's message queue
     * instead of inside the client callback.
     */
    private val client: AlipayWebViewClient =
        AlipayWebViewClient(
            context = context,
            clearHistory = { clearHistory() },
            loadUrl = { url -> this.loadUrl(url) },
            onInitialPageLoaded = { initialPageLoadedAction?.invoke() },
            goBack = { goBack() },
            setVisibility = { visibility -> post { this@AlipayWebView.visibility = visibility } },
            onPageLoaded = {
                sendLanguage()
                sendTheme()
                onPageLoaded?.invoke()
            },
        )

    override var onInitialPageLoaded: (() -> Unit)?
        get() = this.initialPageLoadedAction
        set(value) {
            this.initialPageLoadedAction = value
        }

    /**
     * The setter passes the callback to the parent, the client and the bridge. The bridge only
     * receives it when it also implements AlipayWebViewCallback; otherwise the bridge's callback
     * becomes null and close requests from page scripts do nothing.
     */
    override var callback: CommonWebViewCallback?
        get() = callbackListener
        set(value) {
            callbackListener = value
            super.callback = callback
            client.callback = value
            jsBridge.callback = callback as? AlipayWebViewCallback
        }

    override val isInitialPageLoaded: Boolean
        get() = client.isInitialPageLoaded.get()

    init {
        // Page JavaScript reaches jsBridge under the name "privatra".
        addJavascriptInterface(jsBridge, "privatra")
        webViewClient = client
        settings.allowFileAccess = true
        settings.allowContentAccess = true
    }
}
