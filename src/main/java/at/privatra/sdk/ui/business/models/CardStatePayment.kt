package at.privatra.sdk.ui.business.models

import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel

/**
 * Options:
 * - Payment
 *
 * @property paymentViewModel displayed contents ViewModel
 */
data class CardStatePayment(
    val paymentViewModel: PaymentOverlayViewModel,
) : CardState()
