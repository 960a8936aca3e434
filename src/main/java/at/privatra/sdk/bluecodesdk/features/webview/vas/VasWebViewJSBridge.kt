/*
 * Exposes native_bc_* methods to page JavaScript through @JavascriptInterface. WebView calls them
 * on its own background thread, so every method posts its work to the main looper before touching
 * callback. Most methods forward straight to VasWebViewCallback. Loyalty data is returned through
 * the onLoyaltyData lambda, and overlay requests are parsed from JSON first. A few entry points
 * run empty private methods. When callback is null at the moment a posted block runs, the call is
 * silently dropped.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import org.json.JSONObject

internal class VasWebViewJSBridge(private val onLoyaltyData: (String) -> Unit) {
    /**
     * Bound to the main looper so that callbacks run on the UI thread whatever thread the
     * JavaScript call arrived on.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Read when the posted block runs, not when JavaScript calls, so a callback cleared in between
     * drops the request.
     */
    var callback: VasWebViewCallback? = null

    @JavascriptInterface
    fun native_bc_initiate_payment(paymentParams: String) {
        mainHandler.post { callback?.onPayment(paymentParams) }
    }

    @JavascriptInterface
    fun native_bc_ask_loyalty() {
        mainHandler.post {
            callback?.let {
                // A missing loyaltyData value is sent as the text "null"; with no callback,
                // onLoyaltyData is not called at all.
                onLoyaltyData(it.loyaltyData ?: "null")
            }
        }
    }

    @JavascriptInterface
    fun native_bc_close_miniapp() {
        mainHandler.post {
            callback?.onClose()
        }
    }

    @JavascriptInterface
    fun native_bc_scan_code() {
        mainHandler.post {
            callback?.requestOpenQrcodeScanner()
        }
    }

    @JavascriptInterface
    fun native_bc_set_vas_fullscreen(isFullscreen: Boolean) {
        mainHandler.post {
            callback?.setFullscreen(isFullscreen)
        }
    }

    @JavascriptInterface
    fun native_bc_is_vas_fullscreen() {
        mainHandler.post {
            // The return value, if any, is discarded here, and nothing goes back to JavaScript
            // from this method.
            callback?.isFullscreen()
        }
    }

    @JavascriptInterface
    fun native_bc_set_card_workflow_result(payload: String) {
        mainHandler.post {
            callback?.onCardWorkflowResult(payload)
        }
    }

    @JavascriptInterface
    fun native_bc_open_privatra_settings() {
        mainHandler.post {
            callback?.requestOpenSettings()
        }
    }

    @JavascriptInterface
    fun native_bc_open_webview_overlay_with_url(params: String) {
        mainHandler.post { this.openWebViewOverlay(params) }
    }

    /**
     * Expects a JSON object whose "url" is required; a missing url or unparseable JSON throws, the
     * catch swallows it, and no overlay opens.
     */
    private fun openWebViewOverlay(params: String) {
        try {
            val json = JSONObject(params)

            val url = json.getString("url")
            val title = if (json.has("title")) json.getString("title") else null
            val options = if (json.has("options")) json.getString("options") else null
            val heightInPercent = if (json.has("heightInPercent")) {
                try {
                    // org.json coerces numbers to strings, so {"url":"u","heightInPercent":50}
                    // gives 50 and "abc" gives 100; values are not range-checked, so 150 passes
                    // through.
                    Integer.parseInt(json.getString("heightInPercent"))
                } catch (e: Exception) {
                    100
                }
            } else {
                100
            }
            val miniAppId = if (json.has("miniAppId")) json.getString("miniAppId") else null

            // Absent optional keys reach the callback as null, except the height, which defaults
            // to 100.
            callback?.onOverlayWebView(url, title, heightInPercent, options, miniAppId)
        } catch (e: Exception) {
            // malformed overlay parameters are ignored
        }
    }

    @JavascriptInterface
    fun native_bc_set_local_push_notification(payload: String) {
        mainHandler.post {
            callback?.onSetLocalPushNotification(payload)
        }
    }

    @JavascriptInterface
    fun native_bc_cancel_local_push_notification(payload: String) {
        mainHandler.post {
            callback?.onRequestCancelLocalPushNotification(payload)
        }
    }

    @JavascriptInterface
    fun native_bc_request_review() {
        mainHandler.post {
            callback?.requestReview()
        }
    }

    @JavascriptInterface
    fun native_bc_open_external(url: String) {
        mainHandler.post {
            callback?.loadExternalBrowser(url)
        }
    }

    @JavascriptInterface
    fun native_bc_open_internal(url: String) {
        mainHandler.post { callback?.onLoad(url) }
    }

    @JavascriptInterface
    fun native_bc_set_mini_app_tracking_id(id: String) {
        mainHandler.post {
            callback?.setMiniAppId(id)
        }
    }

    @JavascriptInterface
    fun native_bc_share_string(str: String) {
        mainHandler.post { callback?.share(str) }
    }

    @JavascriptInterface
    fun native_bc_hide_navigation() {
        mainHandler.post {
            callback?.hideNavigationOfCurrentBottomSheet()
        }
    }

    @JavascriptInterface
    fun native_bc_show_navigation() {
        mainHandler.post {
            callback?.showNavigationOfCurrentBottomSheet()
        }
    }

    @JavascriptInterface
    fun native_bc_minimize_webview() {
        mainHandler.post {
            onMinimizeWebview()
        }
    }

    private fun onMinimizeWebview() {
        // intentionally a no-op
    }

    @JavascriptInterface
    fun native_bc_can_pay() {
        mainHandler.post {
            callback?.getCanPay()
        }
    }

    @JavascriptInterface
    fun native_bc_ask_geo() {
        mainHandler.post {
            callback?.onRequestLocation()
        }
    }

    @JavascriptInterface
    fun native_bc_deny_resume_mini_app() {
        mainHandler.post {
            // Deny and allow share one callback and differ only in the false or true flag.
            callback?.onAllowResumeMiniApp(false)
        }
    }

    @JavascriptInterface
    fun native_bc_allow_resume_mini_app() {
        mainHandler.post {
            callback?.onAllowResumeMiniApp(true)
        }
    }

    @JavascriptInterface
    fun native_bc_app_focus() {
        mainHandler.post {
            onAppFocus()
        }
    }

    @JavascriptInterface
    fun native_bc_start_onboarding() {
        mainHandler.post { callback?.onOnboarding() }
    }

    @JavascriptInterface
    fun native_bc_navigate_to_merchant_suggestions() {
        mainHandler.post { callback?.onNavigateToMerchantSuggestions() }
    }

    private fun onAppFocus() {
        // intentionally a no-op
    }

    @JavascriptInterface
    fun native_bc_initiate_merchant_token_payment(paymentParams: String) {
        // Routed to the same onPayment as native_bc_initiate_payment, so the callback cannot tell
        // the two apart.
        mainHandler.post { callback?.onPayment(paymentParams) }
    }

    @JavascriptInterface
    fun native_bc_request_current_contract_info() {
        mainHandler.post { callback?.onRequestCurrentContractInfo() }
    }

    @JavascriptInterface
    fun native_bc_refresh_history() {
        mainHandler.post {
            onRefreshHistory()
        }
    }

    @JavascriptInterface
    fun native_bc_set_content_deep_link(payload: String) {
        mainHandler.post { callback?.onSetContentDeepLink(payload) }
    }

    /**
     * Intentionally a no-op.
     */
    private fun onRefreshHistory() {

    }

    @JavascriptInterface
    fun native_bc_play_sound(soundType: String) {
        mainHandler.post { callback?.onSound(soundType) }
    }

    @JavascriptInterface
    fun native_bc_vibrate() {
        mainHandler.post { callback?.onVibrate() }
    }

    @JavascriptInterface
    fun native_bc_execute_haptic_feedback(feedbackType: String) {
        // Calls the onVibrate overload that takes a type string, unlike native_bc_vibrate, which
        // passes nothing.
        mainHandler.post { callback?.onVibrate(feedbackType) }
    }

    @JavascriptInterface
    fun native_bc_request_sdk_unlock() {
        mainHandler.post { callback?.requestSdkUnlock() }
    }

    @JavascriptInterface
    fun native_bc_request_vas_host_config() {
        mainHandler.post { callback?.onRequestVasHostConfig() }
    }

    @JavascriptInterface
    fun native_bc_vas_assertion_request(params: String) {
        mainHandler.post { callback?.requestVasAssertion(params) }
    }
}
