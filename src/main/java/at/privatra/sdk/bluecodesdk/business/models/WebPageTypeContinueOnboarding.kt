package at.privatra.sdk.bluecodesdk.business.models

/**
 * A WebPageType holding a card reference string, used for continuing onboarding.
 */
internal class WebPageTypeContinueOnboarding(val cardReference: String) : WebPageType()
