package at.privatra.sdk.ui.business.models

/**
 * What a payment overlay shows: a payment ([PaymentModel]) or a message ([PaymentMessageModel]).
 */
sealed class PaymentOverlayModel
