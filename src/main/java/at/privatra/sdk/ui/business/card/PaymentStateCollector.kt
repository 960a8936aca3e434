/*
 * FlowCollector that ignores the emitted state's value. On every emission it replaces the card
 * model under the token with one merged with the given payment state, then republishes cards.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.card.CardRepositoryImpl.CardLoadState
import at.privatra.sdk.ui.business.models.PaymentState
import kotlinx.coroutines.flow.FlowCollector

internal class PaymentStateCollector(private val repository: CardRepositoryImpl, private val token: String, private val state: PaymentState) : FlowCollector<CardLoadState> {

    override suspend fun emit(value: CardLoadState) {
        // With no map or no model for the token, nothing is replaced, but cards are still
        // republished below.
        repository.cardModelsRelay.value?.get(token)?.apply {
            repository.cardModelsRelay.value?.put(
                token,
                this.mergeWithPayment(
                    repository.context,
                    state,
                    PaymentRefreshAction(repository)
                )
            )
        }
        repository.republishCards()

    }
}
