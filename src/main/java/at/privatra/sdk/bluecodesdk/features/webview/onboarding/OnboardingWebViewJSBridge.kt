package at.privatra.sdk.bluecodesdk.features.webview.onboarding

import android.os.Handler
import android.webkit.JavascriptInterface

/**
 * The JSBridge functions are being called by the HTML page loaded in the WebView and
 * provide a channel for communication from the HTML part to the native part.
 *
 * Two main usages:
 * 1. get called in case of important events
 * 2. allow the WebView to optionally "close" and bring the user back to the native part of the SDK.
 */
internal class OnboardingWebViewJSBridge(private val clearHistory: (() -> Unit)? = null) {
    /**
     * Read when each posted task runs, not when JS calls, so a callback set or cleared in between
     * takes effect.
     */
    var callback: OnboardingWebViewCallback? = null

    /**
     * Handler() binds to the looper of the constructing thread, so the bridge must be created on
     * the main thread for callbacks to run there.
     */
    private val handler = Handler()

    @Suppress("FunctionName") // These methods are called from JS Bridge
    @JavascriptInterface
    fun native_bc_close_webview() {
        // JavascriptInterface methods run on a WebView background thread; posting moves each
        // callback onto the handler's thread.
        handler.post { callback?.onClose() }
    }

    @Suppress("FunctionName") // These methods are called from JS Bridge
    @JavascriptInterface
    fun native_bc_set_onboarding_tracking_event(payload: String) {
        handler.post { callback?.onOnboardingTrackingEvent(payload) }
    }

    @Suppress("FunctionName") // These methods are called from JS Bridge
    @JavascriptInterface
    fun native_bc_set_card_workflow_result(payload: String) {
        handler.post { callback?.onCardWorkflowResult(payload) }
    }

    @Suppress("FunctionName") // These methods are called from JS Bridge
    @JavascriptInterface
    fun native_bc_request_open_onboarding(payload: String?) {
        handler.post { callback?.onRequestOpenOnboarding(payload) }
    }

    @Suppress("FunctionName") // These methods are called from JS Bridge
    @JavascriptInterface
    fun native_bc_open_external_allow_resume(url: String) {
        // Resume permission is set before opening the browser, so it is already known when the
        // user leaves the app.
        handler.post {
            callback?.onAllowResumeOnboarding(true)
            callback?.loadExternalBrowser(url)
        }
    }

    @Suppress("FunctionName") // These methods are called from JS Bridge
    @JavascriptInterface
    fun native_bc_open_external(url: String) {
        // Same order as the allow-resume variant, but resume is denied first.
        handler.post {
            callback?.onAllowResumeOnboarding(false)
            callback?.loadExternalBrowser(url)
        }
    }

    @Suppress("FunctionName") // These methods are called from JS Bridge
    @JavascriptInterface
    fun native_bc_allow_resume_onboarding() {
        handler.post { callback?.onAllowResumeOnboarding(true) }
    }

    @Suppress("FunctionName") // These methods are called from JS Bridge
    @JavascriptInterface
    fun native_bc_deny_resume_onboarding() {
        handler.post { callback?.onAllowResumeOnboarding(false) }
    }

    @Suppress("FunctionName") // These methods are called from JS Bridge
    @JavascriptInterface
    fun native_bc_request_encrypted_prefill_data() {
        handler.post { callback?.onRequestEncryptedOnboardingPrefillData() }
    }

    @Suppress("FunctionName") // These methods are called from JS Bridge
    @JavascriptInterface
    fun native_bc_refresh_history() {
        // Intentionally posts an empty task.
        handler.post { }
    }

    @Suppress("FunctionName") // These methods are called from JS Bridge
    @JavascriptInterface
    fun native_bc_request_open_bank_account_settings() {
        handler.post { callback?.onRequestOpenBankAccountSettings() }
    }

    @Suppress("FunctionName") // These methods are called from JS Bridge
    @JavascriptInterface
    fun native_bc_card_menu_use_close() {
        // Does nothing when no clearHistory lambda was given to the constructor.
        handler.post { clearHistory?.invoke() }
    }
}
