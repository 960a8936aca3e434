/*
 * Function object that approves a merchant token payment through the repository, then posts the
 * payment-confirmed notification.
 */
package at.privatra.sdk.ui.business.card

internal class MerchantPaymentAction(
    private val repository: CardRepositoryImpl,
    private val token: String
) : () -> Unit {

    override fun invoke() {
        repository.approveMerchantTokenPayment(token)
        repository.sendNotificationOnPaymentConfirmed()
    }
}
