/*
 * FlowCollector that forwards every load state except NOT_STARTED to the wrapped collector,
 * unchanged and in order.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.card.CardRepositoryImpl.CardLoadState
import kotlinx.coroutines.flow.FlowCollector

internal class UpdatePaymentFilterCollector(
    private val collector: FlowCollector<CardLoadState>
) : FlowCollector<CardLoadState> {

    override suspend fun emit(value: CardLoadState) {
        if (value != CardLoadState.NOT_STARTED) {
            collector.emit(value)
        }
    }
}
