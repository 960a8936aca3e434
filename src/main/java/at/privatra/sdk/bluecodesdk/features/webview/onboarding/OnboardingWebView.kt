/*
 * Hosts the onboarding page as a CommonWebView that registers a JavaScript bridge and a custom
 * client, both wired back to the view's own navigation methods through lambdas. Setting callback
 * hands the same object to the superclass, the client and, if it implements
 * OnboardingWebViewCallback, the bridge. Host code answers the page by running JavaScript calls
 * through sendJsBlock.
 */
package at.privatra.sdk.bluecodesdk.features.webview.onboarding

import android.content.Context
import android.util.AttributeSet

import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebView
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback
import at.privatra.sdk.bluecodesdk.features.webview.common.ViewContextType

internal class OnboardingWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CommonWebView(context, attrs, defStyleAttr) {
    private val jsBridge = OnboardingWebViewJSBridge { clearHistory() }

    /**
     * The arguments follow OnboardingWebViewClient's order: the null fills onInitialPageLoaded,
     * and the last lambda is onPageLoaded, which sends language, theme and the ONBOARDING context
     * to the page.
     */
    private val webViewClient2 = OnboardingWebViewClient(
        context,
        { clearHistory() },
        { url: String -> this.loadUrl(url) },
        null,
        { goBack() },
        { visibility: Int -> this.post { this.visibility = visibility } },
        { sendLanguage(); sendTheme(); sendViewContextType(ViewContextType.ONBOARDING) },
    )

    init {
        // Pages reach the bridge through the JavaScript object named "privatra".
        addJavascriptInterface(jsBridge, "privatra")
        webViewClient = webViewClient2
    }

    override var callback: CommonWebViewCallback? = null
        set(value) {
            field = value
            super.callback = value
            webViewClient2.callback = value
            // The bridge gets null when the callback only implements CommonWebViewCallback.
            jsBridge.callback = callback as? OnboardingWebViewCallback
        }

    /**
     * The flag lives in the client, so this view does no load tracking of its own.
     */
    override val isInitialPageLoaded: Boolean
        get() = webViewClient2.isInitialPageLoaded.get()

    fun sendEncryptedOnboardingPrefillData(data: String) {
        // The data goes verbatim inside a double-quoted JavaScript string literal.
        sendJsBlock("onEncryptedOnboardingPrefillDataResult(\"$data\");")
    }
}
