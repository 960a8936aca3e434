/*
 * Holds one payment for display as a PaymentOverlayModel subtype, next to PaymentMessageModel.
 * Because this is a data class, equals and copy include both callback lambdas, and those compare
 * by reference.
 */
package at.privatra.sdk.ui.business.models

/**
 * UI and business logic representation of payment data
 *
 * @property amount        amount to be paid
 * @property currency      currency of payment
 * @property merchant      description of merchant
 * @property error         error string to show in case of error (null if no error to show)
 * @property headerMessage message string to show before the amount to display
 * @property confirmedAction block of code to execute in case of confirmation
 * @property cancelledAction block of code to execute in case of cancellation
 */
data class PaymentModel(
    val amount: Int,
    val currency: Currency,
    val merchant: String,
    val error: String? = null,
    val headerMessage: String? = null,
    val confirmedAction: (() -> Unit)? = null,
    val cancelledAction: (() -> Unit)? = null
) : PaymentOverlayModel() {
    /**
     * An empty companion object that lets extensions be declared on PaymentModel itself.
     */
    companion object
}
