/*
 * Adds to the common web view callbacks the calls a VAS page can make, and two values the page can
 * read: whether paying is possible, and the loyalty data, which may be null. The location
 * permission override always fails with BCUiLocationPermissionError, so implementers do not handle
 * that request themselves.
 */
package at.privatra.sdk.ui.features.vas

import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.models.BCUiLocationPermissionError
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback

/**
 * The older VAS page's calls (through [VasWebViewJSBridge]) and the common web view callbacks.
 */
internal interface VasWebViewCallback : CommonWebViewCallback {
    val canPay: Boolean
    val loyaltyData: String?

    fun onLoad(url: String)
    fun onOverlayWebView(url: String, title: String?, heightInPercent: Int, options: String?, miniAppId: String?)
    fun onSound(soundType: String)
    fun onTitleUpdated(title: String)
    fun onPayment(paymentParams: String)
    fun onScanner()
    fun onVibrate()
    fun onOnboarding()
    fun share(content: String)
    fun onRequestLocation()
    fun setMiniAppId(id: String)

    /** The page gets locations through [onRequestLocation]; its own geolocation prompt is denied. */
    override fun requestLocationPermission(success: () -> Unit, error: (BCUiError) -> Unit) = error(BCUiLocationPermissionError)
}
