/*
 * Provides a preconfigured WebView for SDK screens, wiring a CommonWebChromeClient and
 * CommonWebViewClient to this view's own methods. Pages load through load, which waits 200 ms and
 * adds an x-theme header. Native state reaches the page as javascript: URLs. The host must set
 * callback for the clients to reach it.
 */
package at.privatra.sdk.bluecodesdk.features.webview.common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.network.BCNetworkUtil
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.injection.BCTokenDependencyProvider

@SuppressLint("SetJavaScriptEnabled")
internal open class CommonWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WebView(context, attrs, defStyleAttr) {

    /**
     * Set by each delayed load and consumed by clearHistory, so history is cleared at most once
     * per load.
     */
    private var loadPending = false
    /**
     * Window-open requests from pages go through load, so they get the same delay and theme
     * header.
     */
    private val chromeClient = CommonWebChromeClient(::load)

    private var webViewClient =
        CommonWebViewClient(
            context = context,
            clearHistory = ::clearHistory,
            loadUrl = ::loadUrl,
            onInitialPageLoaded = {
                onInitialPageLoaded?.invoke()
            },
            goBack = {
                goBack()
            },
            setVisibility = {
                postDelayed({ setVisibility(it) }, 400)
            },
            onPageLoaded = {
                onPageLoaded?.invoke()
            }
        )

    open var onInitialPageLoaded: (() -> Unit)? = null
    open var onPageLoaded: (() -> Unit)? = null
    open val isInitialPageLoaded: Boolean
        get() = webViewClient.isInitialPageLoaded.get()

    /**
     * Assigning forwards the same value to both clients, and assigning null detaches them too.
     */
    open var callback: CommonWebViewCallback? = null
        set(value) {
            field = value
            chromeClient.callback = callback
            webViewClient.callback = callback
        }

    init {
        // always start with a hidden WebView so that the white background is not showing between the transition of switching screens
        visibility = INVISIBLE

        try {
            // setWebContentsDebuggingEnabled is static, so in staging it applies to every WebView
            // in the process.
            if (BCTokenDependencyProvider.tokenManager.environment == BCTokenManager.Environment.STAGING) {
                setWebContentsDebuggingEnabled(true)
            }
        } catch (e: BCTokenException) {
            // ignore token exception in webview
        }

        CookieManager.getInstance().setAcceptCookie(true)

        settings.javaScriptEnabled = true
        settings.setSupportMultipleWindows(true)
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        // Webview Geolocation enabled to access GPS
        settings.setGeolocationEnabled(true)

        // Only a connected network that is not bad uses the normal cache policy. A bad or missing
        // connection prefers cached content, even if it is stale.
        if (BCNetworkUtil.isNetworkConnected(this.context)) {
            if (!BCNetworkUtil.isBadNetwork(this.context)) {
                settings.cacheMode = WebSettings.LOAD_DEFAULT
            } else {
                settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            }
        } else {
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }

        webChromeClient = chromeClient
        setWebViewClient(webViewClient)

        // Prevents scroll interruption by parent view
        installTouchListener()

        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            if (DependencyProvider.settingsRepository.isDarkMode) {
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
            } else {
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_OFF)
            }
        }

        /** In dark mode only the page's own dark theme (prefers-color-scheme media query) is used,
         * webkit does not darken the content by itself.*/
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY) && DependencyProvider.settingsRepository.isDarkMode) {
            WebSettingsCompat.setForceDarkStrategy(
                settings,
                WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY
            )
        }

        // Background color of the SDK views is shown while the WebView loads.
        setBackgroundColor(ContextCompat.getColor(context, R.color.privatra_view_background))
    }

    /**
     * Calls are ignored unless a load has run since the last clear. The first call after a load
     * resets the flag and clears the history.
     */
    override fun clearHistory() {
        if (loadPending) {
            loadPending = false
            super.clearHistory()
        }
    }

    /**
     * The load runs 200 ms later on the UI thread. Headers are merged after x-theme, so a caller's
     * x-theme wins. For example, dark mode with {a=b} sends {x-theme=dark, a=b}.
     */
    fun load(url: String, headers: Map<String, String>? = null) {
        postDelayed({
            loadPending = true
            val additionalHttpHeaders = mutableMapOf("x-theme" to if (DependencyProvider.settingsRepository.isDarkMode) "dark" else "light")
            if (headers != null) {
                additionalHttpHeaders.putAll(headers)
            }
            loadUrl(url, additionalHttpHeaders)
        }, 200)
    }

    fun navigateBack(): Boolean {
        if (canGoBack()) {
            goBack()
            return true
        }
        return false
    }

    /**
     * Runs jsBlock in the current page through a javascript: URL. The text is inserted as is, so
     * callers must pass valid script.
     */
    fun sendJsBlock(jsBlock: String) {
        loadUrl("javascript:$jsBlock;")
    }

    fun sendLanguage() {
        sendJsBlock("onNativeLanguageChanged(\"${DependencyProvider.settingsRepository.currentLanguage.name}\");")
    }

    fun sendTheme() {
        sendJsBlock("onNativeThemeChanged(\"${if (DependencyProvider.settingsRepository.isDarkMode) "dark" else "light"}\");")
    }

    fun sendViewContextType(viewContextType: ViewContextType) {
        // Does nothing until the client reports the initial page loaded. After that, the type is
        // exposed to the page as a global function returning it.
        if (isInitialPageLoaded) {
            sendJsBlock("window.viewContextNameType = function() { return \"${viewContextType.type}\"; }")
        }
    }

    fun setUserAgent(userAgent: String) {
        settings.userAgentString = userAgent
    }

    fun unload() {
        // Goes through load, so it also waits 200 ms and marks a pending history clear.
        load("about:blank")
    }

    private fun installTouchListener() {
        // While a finger is down the parent may not intercept, so scrolling stays in the WebView.
        // The event is passed to onTouchEvent, and the listener always reports it consumed.
        setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                }

                MotionEvent.ACTION_UP -> {
                    view.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            view.onTouchEvent(motionEvent)
            true
        }
    }
}
