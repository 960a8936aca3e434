package at.privatra.sdk.ui.business.models

internal class PaymentStateMerchantTokenRevoked(override val paymentOverlayModel: PaymentModel) :
    PaymentState(paymentOverlayModel)
