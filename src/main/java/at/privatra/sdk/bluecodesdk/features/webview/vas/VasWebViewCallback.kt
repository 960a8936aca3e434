/*
 * Lists the requests a value-added-service page can make of its host. VasWebView gives this
 * callback to its JavaScript bridge only when the assigned CommonWebViewCallback also implements
 * this interface.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback

internal interface VasWebViewCallback : CommonWebViewCallback {
    val loyaltyData: String?

    fun onAllowResumeMiniApp(isResumeAllowed: Boolean)

    fun setMiniAppId(id: String)

    fun onOverlayWebView(url: String, title: String?, heightInPercent: Int, options: String?, miniAppId: String?)

    fun onRequestCurrentContractInfo()

    /**
     * This returns nothing, so the answer must reach the page another way, for example through
     * VasWebView.sendIsFullscreen.
     */
    fun isFullscreen()

    /**
     * This returns nothing as well; VasWebView.sendCanPay is a way to deliver the answer.
     */
    fun getCanPay()

    /**
     * The payload defaults to null when the caller leaves it out.
     */
    fun onVibrate(payload: String? = null)

    fun onSound(soundFileName: String)

    fun onLoad(url: String)

    fun onSetLocalPushNotification(localPushNotification: String)

    fun onRequestCancelLocalPushNotification(cancelLocalPushNotification: String)

    fun onSetContentDeepLink(contentDeepLink: String)

    fun setFullscreen(isFullscreen: Boolean)

    fun onRequestVasHostConfig()

    fun onRequestLocation()

    fun hideNavigationOfCurrentBottomSheet()

    fun showNavigationOfCurrentBottomSheet()

    fun requestOpenQrcodeScanner()

    fun requestOpenSettings()

    fun onNavigateToMerchantSuggestions()

    fun requestReview()

    fun onOnboarding()

    /**
     * The outcome can be returned with VasWebView.sendVasAssertionResult.
     */
    fun requestVasAssertion(payload: String)

    fun share(content: String)

    fun requestSdkUnlock()

    fun onCardWorkflowResult(cardWorkflowResult: String)

    fun onPayment(paymentParams: String)
}
