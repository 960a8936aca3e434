package at.privatra.sdk.ui.presentation.viewservices.onboarding

import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.pin.PinRepository

/**
 * Opens the onboarding web view when onboarding is asked for, or when a new wallet calls for it.
 */
internal interface OnboardingService {

    /**
     * After the PIN is created: starts onboarding when the registered wallet's cards call for it.
     */
    suspend fun completeOnboarding(cardRepository: CardRepository, pinRepository: PinRepository)
}
