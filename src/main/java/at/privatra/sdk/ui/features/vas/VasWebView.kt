/*
 * Hosts a web page and keeps it in sync with native state. Values set from outside (card id,
 * location, overlay options) and answers coming back through the JS bridge (loyalty data, can-pay
 * flag) are held in nullable fields, and each field has a push method that sends it to the page. A
 * push does nothing until the initial page has loaded, so early values wait in their fields until
 * the initial-load lambda flushes them all in one pass. Each push clears its field after sending,
 * so a value is sent once, and a later set replaces any value not yet sent.
 */
package at.privatra.sdk.ui.features.vas

import android.content.Context
import android.location.Location
import android.util.AttributeSet
import org.json.JSONObject
import at.privatra.sdk.ui.features.common.webview.CommonWebView
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback

internal class VasWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CommonWebView(context, attrs, defStyleAttr) {

    /**
     * Pending values for the page. Null means there is nothing to send, and each field is read
     * only by its own push method.
     */
    private var _loyaltyData: String? = null
    private var _overlayWebViewOptions: String? = null
    private var _location: Location? = null
    private var _canPay: Boolean? = null
    private var _currentCardId: String? = null
    private var _initialPageLoaded: (() -> Unit)? = null

    private var webViewCallback: CommonWebViewCallback? = null

    private val jsBridge: VasWebViewJSBridge

    init {
        // Setup JS interface and callbacks
        jsBridge = VasWebViewJSBridge({
            _loyaltyData = it
            pushLoyaltyData()
        }, {
            _canPay = it
            pushCanPay()
        })

        _initialPageLoaded = {
            // Push all stored params when the initial html document is loaded
            pushCurrentCardId()
            pushLoyaltyData()
            pushOverlayParams()
            pushLocation()
            pushCanPay()
        }

        // Page scripts reach the bridge under the name privatra, for example
        // privatra.native_bc_can_pay().
        addJavascriptInterface(jsBridge, "privatra")
    }

    override var callback: CommonWebViewCallback?
        get() = webViewCallback
        set(value) {
            webViewCallback = value
            super.callback = value
            // The bridge only keeps a callback of type VasWebViewCallback. Any other type leaves
            // it null, and then every bridge event is dropped.
            jsBridge.callback = value as? VasWebViewCallback
        }

    override var onInitialPageLoaded: (() -> Unit)?
        get() = _initialPageLoaded
        set(value) {
            _initialPageLoaded = value
        }

    private fun evaluateScript(script: String) = loadUrl("javascript:$script;")

    private fun pushCanPay() {
        if (!isInitialPageLoaded()) return
        _canPay?.let {
            evaluateScript("can_pay(\"$it\");")
            _canPay = null
        }
    }

    private fun pushCurrentCardId() {
        if (!isInitialPageLoaded()) return
        _currentCardId?.let {
            // JSONObject.quote turns the id into a JS string literal, so card id abc becomes
            // switch_privatra_card("abc").
            evaluateScript("switch_privatra_card(${JSONObject.quote(it)})")
            _currentCardId = null
        }
    }

    private fun pushLocation() {
        if (!isInitialPageLoaded()) return
        _location?.let {
            evaluateScript("externalSetLocation(\"${it.latitude}\", \"${it.longitude}\")")
            _location = null
        }
    }

    private fun pushLoyaltyData() {
        if (!isInitialPageLoaded()) return
        _loyaltyData?.let {
            evaluateScript("set_loyalty_data(${JSONObject.quote(it)})")
            _loyaltyData = null
        }
    }

    private fun pushOverlayParams() {
        if (!isInitialPageLoaded()) return
        _overlayWebViewOptions?.let {
            evaluateScript("window.get_overlay_params = function() { return $it; }")
            _overlayWebViewOptions = null
        }
    }

    fun setCurrentCardId(cardId: String) {
        _currentCardId = cardId
        pushCurrentCardId()
    }

    fun setLocation(location: Location) {
        _location = location
        pushLocation()
    }

    fun setOverlayWebViewOptions(overlayWebViewOptions: String) {
        _overlayWebViewOptions = overlayWebViewOptions
        pushOverlayParams()
    }
}
