/*
 * Connects page script and native code. The page calls postMessage and copyToClipboard on the
 * object registered as "android". Native code sends payloads back by evaluating
 * window.receivedNativeEvent. Interface calls arrive on a background thread and are posted to the
 * main looper before they reach callback.
 */
package at.privatra.sdk.bluecodesdk.features.webview.rust

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import timber.log.Timber

internal class RustWebViewJSBridge(private val context: Context) {

    private companion object {
        private const val LOG_TAG = "RustWebView"

        private fun logDebug(message: String) {
            Timber.tag(LOG_TAG).d(message)
        }

        private fun dispatchEvent(obj: RustWebViewJSBridge, event: String) {
            obj.callback?.onWebViewEvent(payload = event)
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    var callback: RustWebViewCallback? = null

    @JavascriptInterface
    fun postMessage(payload: String) {
        mainHandler.post {
            dispatchEvent(this, payload)
        }
    }

    fun notifyWebView(webView: WebView, payload: String) {
        // The payload is inserted unquoted, so it must already be a valid JavaScript expression,
        // such as a JSON object literal.
        val javascript = "window.receivedNativeEvent($payload)"
        // The evaluation result is only logged.
        webView.evaluateJavascript(javascript) { logDebug(message = it) }
    }

    @JavascriptInterface
    fun copyToClipboard(text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clipboardAdapter = ClipData.newPlainText("", text)
        clipboard?.setPrimaryClip(clipboardAdapter)
    }
}
