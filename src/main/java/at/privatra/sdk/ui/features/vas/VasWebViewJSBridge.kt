/*
 * Receives calls from the page's scripts and turns them into callback events or answers. Each
 * exposed method only posts work to a main-looper Handler, so the callback and the two constructor
 * lambdas always run on the main thread, not on the thread the WebView uses for bridge calls.
 * Loyalty and can-pay requests are answered through the lambdas, which push the result back into
 * the page. The other methods pass their argument to the callback or do nothing. While callback is
 * null, every event is dropped without notice.
 */
package at.privatra.sdk.ui.features.vas

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import org.json.JSONObject

internal class VasWebViewJSBridge(
    private val onLoyaltyData: (String) -> Unit,
    private val onCanPay: (Boolean) -> Unit
) {

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_app_focus() {
        mainHandler.post {
            // No-op
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_ask_geo() {
        mainHandler.post {
            callback?.onRequestLocation()
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_ask_loyalty() {
        mainHandler.post {
            callback?.run {
                // A null loyaltyData is sent as the text null, which the web view then quotes, so
                // the page receives set_loyalty_data("null").
                onLoyaltyData(this.loyaltyData ?: "null")
            }
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_can_pay() {
        mainHandler.post {
            callback?.run {
                // The boolean reaches the page as a quoted string, for example can_pay("true").
                onCanPay(canPay)
            }
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_close_miniapp() {
        mainHandler.post {
            callback?.onClose()
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_initiate_merchant_token_payment(paymentParams: String) {
        mainHandler.post {
            callback?.onPayment(paymentParams)
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_initiate_payment(paymentParams: String) {
        mainHandler.post {
            callback?.onPayment(paymentParams)
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_minimize_webview() {
        mainHandler.post {
            // No-op
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_open_external(url: String) {
        mainHandler.post {
            callback?.loadExternalBrowser(url)
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_open_internal(url: String) {
        mainHandler.post {
            callback?.onLoad(url)
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_open_webview_overlay_with_url(params: String) {
        mainHandler.post {
            try {
                val jsonObject = JSONObject(params)

                // url is required. If params is not valid JSON or has no url, the outer catch
                // swallows the error and no overlay is requested.
                val url = jsonObject.getString("url")
                val title = if (jsonObject.has("title")) {
                    jsonObject.getString("title")
                } else {
                    null
                }
                val options = if (jsonObject.has("options")) {
                    jsonObject.getString("options")
                } else {
                    null
                }
                // Height falls back to 100 when the key is missing or its value is not an integer.
                // For example, "abc" keeps 100, while "60" gives 60.
                var heightInPercent = 100

                try {
                    heightInPercent = jsonObject.getString("heightInPercent").toInt()
                } catch (_: Exception) {
                }

                // The optional keys title, options and miniAppId become null when they are absent.
                val miniAppId = if (jsonObject.has("miniAppId")) jsonObject.getString("miniAppId") else null
                callback?.onOverlayWebView(url, title, heightInPercent, options, miniAppId)
            } catch (_: Exception) {
            }
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_play_sound(soundType: String) {
        mainHandler.post {
            callback?.onSound(soundType)
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_refresh_history() {
        mainHandler.post {
            // No-op
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_scan_code() {
        mainHandler.post {
            callback?.onScanner()
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_set_mini_app_tracking_id(id: String) {
        mainHandler.post {
            callback?.setMiniAppId(id)
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_share_string(content: String) {
        mainHandler.post {
            callback?.share(content)
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_start_onboarding() {
        mainHandler.post {
            callback?.onOnboarding()
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun native_bc_vibrate() {
        mainHandler.post {
            callback?.onVibrate()
        }
    }

    /**
     * VasWebView sets this whenever its own callback changes. It is read only when a posted task
     * runs, so a later change also applies to calls still waiting in the queue.
     */
    var callback: VasWebViewCallback? = null

    private val mainHandler = Handler(Looper.getMainLooper())
}
