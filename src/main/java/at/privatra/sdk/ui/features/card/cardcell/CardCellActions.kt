/*
 * Small callable actions that a card cell hands to its views. When invoked, not when built, each
 * reads the cell view model's notification repository and card id and posts one card screen event.
 */
package at.privatra.sdk.ui.features.card.cardcell

import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCancelOnboarding
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnDeleteAccount
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnOnboarding
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnReloadBarcode

// The buttons of a card cell's info and overlay views: each posts the card screen event that the
// payment screen and the onboarding service handle, for the cell's card where one is named.

/** Default state (no card yet or another to add): starts onboarding. */
internal class CardInfoDefaultAction(private val viewModel: CardCellViewModel) : () -> Unit {
    /**
     * Posts the onboarding event with its defaults, an empty title and no url.
     */
    override fun invoke() = viewModel.notificationRepository.post(BCUiCardViewEventOnOnboarding())
}

/** Expired barcodes: asks for new ones. */
internal class ExpiredBarcodeAction(private val viewModel: CardCellViewModel) : () -> Unit {
    /**
     * Posts the same singleton as NoBarcodesAction, so receivers cannot tell the two cases apart.
     */
    override fun invoke() = viewModel.notificationRepository.post(BCUiCardViewEventOnReloadBarcode)
}

/** No barcodes left: asks for new ones. */
internal class NoBarcodesAction(private val viewModel: CardCellViewModel) : () -> Unit {
    override fun invoke() = viewModel.notificationRepository.post(BCUiCardViewEventOnReloadBarcode)
}

/** Onboarding not finished, its cancel button: asks to cancel this card's onboarding. */
internal class OnboardingContinueAction(private val viewModel: CardCellViewModel) : () -> Unit {
    /**
     * cardId is read at tap time, so the event names whichever card the cell shows then.
     */
    override fun invoke() = viewModel.notificationRepository.post(BCUiCardViewEventOnCancelOnboarding(viewModel.cardId))
}

/** Suspended card, its delete button: asks to delete this card. */
internal class SuspendedDeleteAction(private val viewModel: CardCellViewModel) : () -> Unit {
    /**
     * As with the cancel event, the card id is read at tap time, not when the action is built.
     */
    override fun invoke() = viewModel.notificationRepository.post(BCUiCardViewEventOnDeleteAccount(viewModel.cardId))
}
