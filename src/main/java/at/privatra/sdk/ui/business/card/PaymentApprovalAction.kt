/*
 * Function object that approves the payment for its token through the repository, then posts the
 * payment-confirmed notification.
 */
package at.privatra.sdk.ui.business.card

internal class PaymentApprovalAction(private val repository: CardRepositoryImpl, private val token: String) :
    () -> Unit {

    override fun invoke() {
        repository.approvePayment(token)
        repository.sendNotificationOnPaymentConfirmed()
    }
}
