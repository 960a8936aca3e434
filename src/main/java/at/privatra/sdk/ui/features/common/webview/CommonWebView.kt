/*
 * Preconfigured WebView that starts hidden, loads pages with a theme header after a short delay,
 * and is made visible when its client asks. Construction builds a CommonWebChromeClient and a
 * CommonWebViewClient and wires them back to this view's load, history, navigation, visibility and
 * title methods; the callback setter then pushes the same host callback into both. History
 * clearing is gated by a flag that only a themed load sets, so each such load allows one real
 * clear.
 */
package at.privatra.sdk.ui.features.common.webview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback
import at.privatra.sdk.network.BCNetworkUtil
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.injection.BCTokenDependencyProvider
import at.privatra.sdk.ui.features.vas.VasWebViewCallback
import at.privatra.sdk.ui.features.webview.WebViewCallback
import at.privatra.sdk.ui.presentation.extensions.isDarkMode

@Suppress("LeakingThis")
internal open class CommonWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Both clients are created in init and must exist before callback is set, because the setter
     * writes through to them.
     */
    private var webViewClient: CommonWebViewClient
    private val chromeClient: CommonWebChromeClient
    open var callback: CommonWebViewCallback? = null
        set(value) {
            field = value
            chromeClient.callback = callback
            webViewClient.callback = callback
        }
    /**
     * Set by loadUrlWithTheme and reset by clearHistory, allowing one real clear per themed load.
     */
    private var pendingHistoryClear = false
    /**
     * Invoked through a lambda given to the web view client, read at call time so it can be
     * assigned after construction.
     */
    open var onInitialPageLoaded: (() -> Unit)? = null

    init {
        chromeClient = CommonWebChromeClient(::load)
        // Visibility changes requested by the client are posted 400 ms late to avoid a flash;
        // titles go to whichever host callback type is set, with null becoming an empty string.
        webViewClient = CommonWebViewClient(
            context,
            ::clearHistory,
            ::loadUrl,
            { onInitialPageLoaded?.invoke() },
            ::goBack,
            { postDelayed({ visibility = it }, POST_DELAY_AVOID_FLASH) },
            { (callback as? WebViewCallback)?.onTitleUpdated(it ?: ""); (callback as? VasWebViewCallback)?.onTitleUpdated(it ?: "") }
        )
        // Hidden until the client's visibility lambda shows it.
        visibility = INVISIBLE
        // Remote debugging is enabled only for the staging token environment; if the environment
        // cannot be read, the exception is swallowed and the setting is left unchanged.
        try {
            if (BCTokenDependencyProvider.tokenManager.environment == BCTokenManager.Environment.STAGING) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        } catch (ignore: BCTokenException) {
        }
        CookieManager.getInstance().setAcceptCookie(true)
        settings.javaScriptEnabled = true
        // enable popup windows support
        settings.setSupportMultipleWindows(true)
        // enable dom storage
        settings.domStorageEnabled = true
        settings.setAppCachePath(context.applicationContext.cacheDir.absolutePath)
        settings.setAppCacheEnabled(true)
        settings.databaseEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setGeolocationEnabled(true)
        // Chosen from connectivity at construction; nothing in this class refreshes it later.
        updateCacheMode()
        webChromeClient = chromeClient
        setWebViewClient(webViewClient)
        setOnTouchListener { view, event -> handleTouch(view, event) }

        // Force dark follows the context's dark mode where supported; in dark mode the strategy
        // uses only the page's own dark theme, without user-agent darkening.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            if (context.isDarkMode()) {
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
            } else {
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_OFF)
            }
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY) && context.isDarkMode()) {
            WebSettingsCompat.setForceDarkStrategy(settings, WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY)
        }
    }

    /**
     * Calls without a pending themed load do nothing, including those made through the reference
     * handed to the web view client.
     */
    override fun clearHistory() {
        if (pendingHistoryClear) {
            pendingHistoryClear = false
            super.clearHistory()
        }
    }

    fun load(url: String) {
        // The 200 ms post means load returns before the request starts, and a load made from
        // inside a WebView callback runs later on the view's thread.
        postDelayed({ loadUrlWithTheme(this, url) }, 200L)
    }

    /**
     * Reads the web view client's flag.
     */
    fun isInitialPageLoaded(): Boolean = webViewClient.isInitialPageLoaded.get()

    /**
     * False when there is no history, so the caller can handle back itself.
     */
    fun navigateBack(): Boolean = if (canGoBack()) {
        goBack()
        true
    } else false

    fun setUserAgent(userAgent: String) {
        settings.userAgentString = userAgent
    }

    private fun updateCacheMode() {
        // Offline or on a bad network, cached content is used even if stale, falling back to the
        // network; otherwise default HTTP caching applies.
        settings.cacheMode = if (!BCNetworkUtil.isNetworkConnected(context) || BCNetworkUtil.isBadNetwork(context)) WebSettings.LOAD_CACHE_ELSE_NETWORK else WebSettings.LOAD_DEFAULT
    }

    companion object {
        /**
         * Claims the gesture from the parent on down and releases it on up, then forwards the
         * event to the view and returns true so the listener consumes it.
         */
        private fun handleTouch(view: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> view.parent.requestDisallowInterceptTouchEvent(true)
                MotionEvent.ACTION_UP -> view.parent.requestDisallowInterceptTouchEvent(false)
            }
            view.onTouchEvent(event)
            return true
        }

        private fun loadUrlWithTheme(view: CommonWebView, url: String) {
            // Set before loading so the next clearHistory call goes through; the x-theme header
            // carries dark or light from the context's mode.
            view.pendingHistoryClear = true
            view.loadUrl(
                url,
                mapOf(
                    "x-theme" to if (view.context.isDarkMode()) "dark" else "light"
                )
            )
        }
        private const val POST_DELAY_AVOID_FLASH = 400L
    }
}
