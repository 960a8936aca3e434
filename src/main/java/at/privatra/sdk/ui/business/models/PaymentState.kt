package at.privatra.sdk.ui.business.models

/**
 * The payment running on a card, with the model its overlay shows.
 */
internal sealed class PaymentState(open val paymentOverlayModel: PaymentOverlayModel)

internal class PaymentStateConfirm(
    override val paymentOverlayModel: PaymentModel,
    val identifier: Long
) : PaymentState(paymentOverlayModel)

internal class PaymentStateMerchantTokenConfirm(
    override val paymentOverlayModel: PaymentModel,
    val identifier: Long,
    message: String?
) : PaymentState(paymentOverlayModel) {
    val confirmMessage: String? = message
}

internal class PaymentStateSuccess(
    override val paymentOverlayModel: PaymentModel,
    val isMerchantTokenState: Boolean = false
) : PaymentState(paymentOverlayModel)

internal class PaymentStateError(
    override val paymentOverlayModel: PaymentModel,
    val isMerchantTokenState: Boolean = false
) : PaymentState(paymentOverlayModel)

internal class PaymentStateCancelled(override val paymentOverlayModel: PaymentModel) :
    PaymentState(paymentOverlayModel)

internal class PaymentStateMerchantTokenCancelled(override val paymentOverlayModel: PaymentModel) :
    PaymentState(paymentOverlayModel)

internal class PaymentStateMessage(override val paymentOverlayModel: PaymentMessageModel) :
    PaymentState(paymentOverlayModel)

internal class PaymentStateTokenBurned(override val paymentOverlayModel: PaymentModel) :
    PaymentState(paymentOverlayModel)
