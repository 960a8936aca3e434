/*
 * Function object that only republishes the repository's cards; used as a merged card model's
 * refresh action.
 */
package at.privatra.sdk.ui.business.card

internal class PaymentRefreshAction(val repository: CardRepositoryImpl) : () -> Unit {
    override fun invoke() {
        repository.republishCards()
    }
}
