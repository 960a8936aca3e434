/*
 * Every subclass overrides paymentOverlayModel with a narrower type. Code holding a concrete state
 * reads a PaymentModel, or a PaymentMessageModel for PaymentStateMessage, without casting, while
 * the base type still exposes it as PaymentOverlayModel.
 */
package at.privatra.sdk.ui.business.models

/**
 * The payment running on a card, with the model its overlay shows.
 */
sealed class PaymentState(open val paymentOverlayModel: PaymentOverlayModel)

class PaymentStateConfirm(
    override val paymentOverlayModel: PaymentModel,
    val identifier: Long
) : PaymentState(paymentOverlayModel)

class PaymentStateMerchantTokenConfirm(
    override val paymentOverlayModel: PaymentModel,
    val identifier: Long,
    message: String?
) : PaymentState(paymentOverlayModel) {
    /**
     * Stores the constructor's message unchanged, null included.
     */
    val confirmMessage: String? = message
}

/**
 * isMerchantTokenState defaults to false, so callers outside the merchant token flow can leave it
 * out; the error state below follows the same rule.
 */
class PaymentStateSuccess(
    override val paymentOverlayModel: PaymentModel,
    val isMerchantTokenState: Boolean = false
) : PaymentState(paymentOverlayModel)

class PaymentStateError(
    override val paymentOverlayModel: PaymentModel,
    val isMerchantTokenState: Boolean = false
) : PaymentState(paymentOverlayModel)

class PaymentStateCancelled(override val paymentOverlayModel: PaymentModel) :
    PaymentState(paymentOverlayModel)

class PaymentStateMerchantTokenCancelled(override val paymentOverlayModel: PaymentModel) :
    PaymentState(paymentOverlayModel)

class PaymentStateMessage(override val paymentOverlayModel: PaymentMessageModel) :
    PaymentState(paymentOverlayModel)

class PaymentStateTokenBurned(override val paymentOverlayModel: PaymentModel) :
    PaymentState(paymentOverlayModel)
