package at.privatra.sdk.ui.presentation.viewservices.onboarding

import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.pin.PinRepository

/**
 * Opens the onboarding when the tutorial, card view or VAS web view asks for it, and finishes it
 * once a PIN was created.
 */
internal interface OnboardingService {
    suspend fun completeOnboarding(cardRepository: CardRepository, pinRepository: PinRepository)
}
