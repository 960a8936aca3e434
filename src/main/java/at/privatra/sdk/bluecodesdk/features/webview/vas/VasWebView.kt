/*
 * Hosts value-added-service pages and exposes a JavaScript interface to them named privatra. It
 * pushes values into the page by building JavaScript calls around escaped string literals. The
 * card id, loyalty data, overlay options, location and suggestions flag are held in nullable
 * fields until the initial page has loaded. Each send step pushes its field and then clears it,
 * but only once the client reports the page as loaded. After that, onInitialPageLoaded flushes
 * everything still pending. The client reaches back into this view only through lambdas, and
 * setting callback passes it on to the superclass, the client and the bridge.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import android.content.Context
import android.location.Location
import android.util.AttributeSet
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebView
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback
import at.privatra.sdk.bluecodesdk.features.webview.common.ViewContextType

internal class VasWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : CommonWebView(context, attrs, defStyle) {

    /**
     * Loyalty data sent by page scripts goes through storeLoyaltyData, so data that arrives before
     * the page is ready is held like other pending state.
     */
    private val jsBridge = VasWebViewJSBridge { data -> storeLoyaltyData(data) }

    /**
     * The bridge gets the callback only if it implements VasWebViewCallback; for any other
     * callback it gets null.
     */
    override var callback: CommonWebViewCallback? = null
        set(value) {
            field = value
            super.callback = value
            client.callback = field
            jsBridge.callback = field as? VasWebViewCallback
        }
    // stores data that is loaded while the webview is not loaded yet
    private var currentCardId: String? = null
    private var loyaltyData: String? = null
    private var overlayWebViewOptions: String? = null
    private var location: Location? = null
    private var hasSuggestionsEnabled: Boolean? = null
    /**
     * The client reads this through the isLoadLocal lambda, not as a copied value, so later
     * changes affect later reads.
     */
    var loadLocal: Boolean = false

    /**
     * Read by the client each time the initial page has loaded, so replacing this property later
     * changes what the client calls.
     */
    override var onInitialPageLoaded: (() -> Unit)? = { sendPendingState() }

    /**
     * Each lambda reads this view's state at the moment it is invoked. For example, the third one
     * calls whatever onInitialPageLoaded holds at that time.
     */
    private val client = VasWebViewClient(
        context,
        { clearWebHistory() },
        { url -> loadUrlInView(url) },
        { onInitialPageLoaded?.invoke() },
        { goBackInWebView() },
        { visibility -> postVisibility(visibility) },
        { isLoadLocal() },
        { handlePageLoaded() },
    )

    init {
        // Page scripts call into jsBridge as window.privatra.
        addJavascriptInterface(jsBridge, "privatra")
        setWebViewClient(client)

        settings.apply {
            allowFileAccess = true
            allowContentAccess = true
        }
    }

    /**
     * Delegates to the client's flag. Until the client sets it, every pending-state send below
     * only stores its value.
     */
    override val isInitialPageLoaded: Boolean
        get() = client.isInitialPageLoaded.get()

    /**
     * Booleans are sent as quoted text, for example can_pay("true");, so the page receives the
     * string rather than a boolean.
     */
    fun sendCanPay(canPay: Boolean) = sendJsBlock("can_pay(\"${canPay}\");")

    fun sendContractInfo(contractInfo: String) {
        val contract = escapeJsString(contractInfo)
        sendJsBlock("setContractInfo(\"${contract}\");")
    }

    fun sendIsFullscreen(isFullscreen: Boolean) = sendJsBlock("isFullscreen(\"$isFullscreen\");")

    fun sendSdkLocked() = sendJsBlock("sdkLocked();")

    fun sendTrackingEvent(trackingEvent: String) = sendJsBlock("receive_tracking_event(\"${escapeJsString(trackingEvent)}\");")

    fun sendVasAssertionResult(vasAssertionResult: String?) = sendJsBlock("window.onVasAssertionResult(\"${vasAssertionResult?.let { escapeJsString(it) }}\");")

    fun sendVasDeepLink(vasDeepLink: String) {
        val deepLink = escapeJsString(vasDeepLink)
        sendJsBlock("setVasDeepLink(\"${deepLink}\");")
    }

    fun sendVasHostConfig(vasHostConfig: String) {
        val config = escapeJsString(vasHostConfig)
        sendJsBlock("setVasHostConfig(\"${config}\");")
    }

    fun sendVasMerchant(vasMerchant: String) {
        val merchant = escapeJsString(vasMerchant)
        sendJsBlock("setVasMerchant(\"${merchant}\");")
    }

    /**
     * Escapes the characters that would end or break a double-quoted JavaScript literal. U+2028
     * and U+2029 count as line terminators in JavaScript source. For example, say"hi" followed by
     * a newline becomes say\"hi\" followed by a backslash and n.
     */
    private fun escapeJsString(value: String): String {
        val builder = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> builder.append("\\\\")
                '"' -> builder.append("\\\"")
                '\'' -> builder.append("\\'")
                '\n' -> builder.append("\\n")
                '\r' -> builder.append("\\r")
                '\u2028' -> builder.append("\\u2028")
                '\u2029' -> builder.append("\\u2029")
                else -> builder.append(c)
            }
        }
        return builder.toString()
    }

    /**
     * Before the page has loaded, nothing is sent and the value is kept for sendPendingState.
     * Afterwards, the field is cleared whether or not it held a value.
     */
    private fun sendHasSuggestionsEnabled() {
        if (isInitialPageLoaded) {
            hasSuggestionsEnabled?.let { hasSuggestionsEnabled -> sendJsBlock("setHasSuggestionsEnabled(\"$hasSuggestionsEnabled\");") }
            hasSuggestionsEnabled = null
        }
    }

    /**
     * Coordinates are sent as quoted decimal strings, for example externalSetLocation("48.2",
     * "16.37").
     */
    private fun sendLocation() {
        if (isInitialPageLoaded) {
            location?.let { location ->
                val lat = location.latitude
                val lon = location.longitude
                sendJsBlock("externalSetLocation(\"$lat\", \"$lon\")")
            }
            location = null
        }
    }

    private fun sendLoyaltyData() {
        if (isInitialPageLoaded) {
            loyaltyData?.let { loyaltyData -> sendJsBlock("set_loyalty_data(\"${escapeJsString(loyaltyData)}\")") }
            loyaltyData = null
        }
    }

    private fun sendCurrentCardId() {
        if (isInitialPageLoaded) {
            currentCardId?.let { cardId -> sendJsBlock("switch_privatra_card(\"${escapeJsString(cardId)}\")") }
            currentCardId = null
        }
    }

    private fun sendOverlayWebViewOptions() {
        if (isInitialPageLoaded) {
            // Defines a window function that parses the escaped payload as JSON on every call.
            // Escaping keeps the JSON's own quotes inside the literal, so JSON.parse sees the
            // original text.
            overlayWebViewOptions?.let { payload -> sendJsBlock("window.get_overlay_params = function() { return JSON.parse(\"${escapeJsString(payload)}\"); }") }
            overlayWebViewOptions = null
        }
    }

    /**
     * Runs when the initial page has loaded and flushes in a fixed order: card, loyalty data,
     * overlay options, location, suggestions.
     */
    private fun sendPendingState() {
        sendCurrentCardId()
        sendLoyaltyData()
        sendOverlayWebViewOptions()
        sendLocation()
        sendHasSuggestionsEnabled()
    }

    /**
     * Passing null clears any pending card id and sends nothing.
     */
    fun setCurrentCardId(cardId: String?) {
        currentCardId = cardId
        sendCurrentCardId()
    }

    fun setHasSuggestionsEnabled(hasSuggestionsEnabled: Boolean) {
        this.hasSuggestionsEnabled = hasSuggestionsEnabled
        sendHasSuggestionsEnabled()
    }

    fun setLocation(location: Location) {
        this.location = location
        sendLocation()
    }

    fun setOverlayWebViewOptions(overlayWebViewOptions: String) {
        this.overlayWebViewOptions = overlayWebViewOptions
        sendOverlayWebViewOptions()
    }

    private fun storeLoyaltyData(data: String) {
        loyaltyData = data
        sendLoyaltyData()
    }

    private fun clearWebHistory() {
        clearHistory()
    }

    private fun goBackInWebView() {
        goBack()
    }

    private fun isLoadLocal(): Boolean = loadLocal

    /**
     * Sends language, theme and the VAS context type through the superclass before the
     * onPageLoaded hook runs.
     */
    private fun handlePageLoaded() {
        sendLanguage()
        sendTheme()
        sendViewContextType(ViewContextType.VAS)
        onPageLoaded?.invoke()
    }

    private fun loadUrlInView(url: String) {
        loadUrl(url)
    }

    /**
     * View.post moves the change onto the view's UI thread, so the client may call this from any
     * thread.
     */
    private fun postVisibility(visibility: Int) {
        post {
            setViewVisibility(visibility)
        }
    }

    private fun setViewVisibility(visibility: Int) {
        this.visibility = visibility
    }
}
