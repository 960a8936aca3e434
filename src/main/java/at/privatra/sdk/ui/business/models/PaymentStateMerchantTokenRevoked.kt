package at.privatra.sdk.ui.business.models

internal class PaymentStateMerchantTokenRevoked(paymentModel: PaymentModel) :
    PaymentState(paymentModel)
