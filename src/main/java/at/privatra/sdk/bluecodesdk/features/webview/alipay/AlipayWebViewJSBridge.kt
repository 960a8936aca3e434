/*
 * Exposes one script-callable close method that forwards to the callback on the main thread, since
 * WebView calls interface methods off the main thread.
 */
package at.privatra.sdk.bluecodesdk.features.webview.alipay

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

internal class AlipayWebViewJSBridge {

    var callback: AlipayWebViewCallback? = null

    private val mainThread = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun native_bc_close_webview() {
        mainThread.post { callback?.onClose() }
    }
}
