/*
 * FlowCollector that passes only ONLINE_CARDS and ONLINE_CARDS_FAILED to the downstream collector
 * and drops every other load state unseen.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.card.CardRepositoryImpl.CardLoadState
import kotlinx.coroutines.flow.FlowCollector

internal class OnboardingStateFilterCollector(private val collector: FlowCollector<CardLoadState>) :
    FlowCollector<CardLoadState> {

    override suspend fun emit(value: CardLoadState) {
        if (value == CardLoadState.ONLINE_CARDS || value == CardLoadState.ONLINE_CARDS_FAILED) {
            collector.emit(value)
        }
    }
}
