package at.privatra.sdk.ui.business.models

/**
 * Options:
 * - Onboarding
 *
 * @property continueOnboardingUrl Continue onboarding url
 */
data class CardStateOnboarding(
    val continueOnboardingUrl: String,
) : CardState()
