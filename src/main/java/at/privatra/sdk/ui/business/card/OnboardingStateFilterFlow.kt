/*
 * Flow wrapper that collects its upstream through OnboardingStateFilterCollector, so subscribers
 * receive only ONLINE_CARDS and ONLINE_CARDS_FAILED.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.card.CardRepositoryImpl.CardLoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OnboardingStateFilterFlow(private val flow: Flow<CardLoadState>) : Flow<CardLoadState> {
    override suspend fun collect(collector: FlowCollector<CardLoadState>) {
        flow.collect(OnboardingStateFilterCollector(collector))
    }
}
