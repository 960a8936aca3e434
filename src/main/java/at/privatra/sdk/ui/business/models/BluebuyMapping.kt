/*
 * Maps vending machine data to UI payment data, and that data to a PaymentModel that can carry an
 * error message. withError still builds a model when there is no payment data.
 */
package at.privatra.sdk.ui.business.models

import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluetooth.BCVendingMachine

fun BCVendingMachine.toPaymentData(
    confirmedAction: (() -> Unit)? = null,
    cancelledAction: (() -> Unit)? = null
): BCUiBluebuyPaymentData {
    return BCUiBluebuyPaymentData(
        amount = this.amount,
        currencyCode = this.currency,
        currencySymbol = null,
        merchant = this.merchant,
        confirmedAction = confirmedAction,
        cancelledAction = cancelledAction
    )
}

/**
 * A missing currency code falls back to EUR, and only the error's message is kept.
 */
fun BCUiBluebuyPaymentData.toPaymentModel(error: BCUiError? = null) = PaymentModel(
    amount = this.amount,
    currency = Currency(currencyCode = this.currencyCode ?: "EUR", currencySymbol = this.currencySymbol),
    merchant = this.merchant,
    error = error?.message,
    confirmedAction = this.confirmedAction,
    cancelledAction = this.cancelledAction
)

/**
 * Without payment data, the model holds Int.MIN_VALUE as amount, a default Currency, an empty
 * merchant and the error message.
 */
fun PaymentModel.Companion.withError(
    error: BCUiError,
    paymentData: BCUiBluebuyPaymentData?
): PaymentModel =
    paymentData?.toPaymentModel(error) ?: PaymentModel(Int.MIN_VALUE, Currency(), "", error.message)
