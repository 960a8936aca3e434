/*
 * Extends the common web view callback with a hook that receives raw page event payloads.
 */
package at.privatra.sdk.bluecodesdk.features.webview.rust

import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback

internal interface RustWebViewCallback : CommonWebViewCallback {
    fun onWebViewEvent(payload: String)
}
