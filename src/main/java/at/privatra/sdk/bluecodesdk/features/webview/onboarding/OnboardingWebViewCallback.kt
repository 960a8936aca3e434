/*
 * Declares onboarding events reported to the host beyond the common callbacks; the view passes a
 * callback to its bridge only if it implements this interface.
 */
package at.privatra.sdk.bluecodesdk.features.webview.onboarding

import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback

internal interface OnboardingWebViewCallback : CommonWebViewCallback {
    fun onAllowResumeOnboarding(isResumeAllowed: Boolean)

    fun onCardWorkflowResult(cardWorkflowResult: String)

    fun onOnboardingTrackingEvent(event: String)

    fun onRequestEncryptedOnboardingPrefillData()

    fun onRequestOpenBankAccountSettings()

    fun onRequestOpenOnboarding(payload: String?)
}
