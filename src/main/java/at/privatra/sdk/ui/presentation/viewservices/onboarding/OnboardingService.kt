package at.privatra.sdk.ui.presentation.viewservices.onboarding

/**
 * Opens onboarding on the onboarding events it listens to from its construction; the screens that
 * inject it keep it alive.
 */
internal interface OnboardingService
