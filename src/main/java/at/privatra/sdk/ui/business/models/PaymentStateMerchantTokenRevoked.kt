/*
 * A payment state whose overlay model is narrowed to PaymentModel.
 */
package at.privatra.sdk.ui.business.models

class PaymentStateMerchantTokenRevoked(override val paymentOverlayModel: PaymentModel) :
    PaymentState(paymentOverlayModel)
