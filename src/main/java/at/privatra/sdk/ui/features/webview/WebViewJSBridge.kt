/*
 * Receives named commands from page JavaScript and replays each one on the main thread, turning it
 * into a resume, close, external-browser or history action on the current callback. With no
 * callback set, every command except the history clear is dropped.
 */
package at.privatra.sdk.ui.features.webview

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

internal class WebViewJSBridge(private val clearHistory: (() -> Unit)? = null) {

    var callback: WebViewCallback? = null

    /**
     * JavaScript interface methods are not called on the main thread, so each one posts its work
     * here rather than touching the callback directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    // region JavaScript wrapper
    @JavascriptInterface
    fun native_bc_allow_resume_onboarding() {
        handler.post(::allowResume)
    }

    @JavascriptInterface
    fun native_bc_deny_resume_onboarding() {
        handler.post(::denyResume)
    }

    @JavascriptInterface
    fun native_bc_close_webview() {
        handler.post(::close)
    }

    @JavascriptInterface
    fun native_bc_open_external(url: String) {
        handler.post { openExternalWithoutResume(url) }
    }

    @JavascriptInterface
    fun native_bc_open_external_allow_resume(url: String) {
        handler.post { openExternalWithResume(url) }
    }

    @JavascriptInterface
    fun native_bc_refresh_history() {
        handler.post(::refreshHistory)
    }

    @JavascriptInterface
    fun native_bc_card_menu_use_close() {
        // This call resolves to the private method below, which runs the lambda passed to the
        // constructor, or does nothing when none was given.
        handler.post { clearHistory() }
    }

    // endregion

    private fun allowResume() {
        callback?.onAllowResume(true)
    }

    private fun denyResume() {
        callback?.onAllowResume(false)
    }

    private fun close() {
        callback?.onClose()
    }

    private fun openExternalWithResume(url: String) {
        callback?.onAllowResume(true)
        callback?.loadExternalBrowser(url)
    }

    private fun openExternalWithoutResume(url: String) {
        callback?.onAllowResume(false)
        callback?.loadExternalBrowser(url)
    }

    private fun refreshHistory() {
    }

    private fun clearHistory() {
        clearHistory?.invoke()
    }
}
