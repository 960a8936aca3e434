/*
 * Extends the common web view callback with delivery of Alipay payment codes.
 */
package at.privatra.sdk.bluecodesdk.features.webview.alipay

import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback

internal interface AlipayWebViewCallback : CommonWebViewCallback {
    fun onPayment(code: String)
}
