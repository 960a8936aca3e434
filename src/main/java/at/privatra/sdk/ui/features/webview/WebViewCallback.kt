/*
 * Every member is a notice from the web view that returns nothing, so the implementer keeps
 * whatever state it needs itself.
 */
package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback

/**
 * The web view screen's callback: the common web view callbacks plus loading, title and resume
 * state.
 */
internal interface WebViewCallback : CommonWebViewCallback {
    fun onAllowResume(isResumeAllowed: Boolean)
    fun onLoadingProgressChanged(progress: Int)
    fun onShowLoading(isLoading: Boolean)
    fun onTitleUpdated(title: String)
}
