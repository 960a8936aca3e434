/*
 * Flow adapter that, on each collect, runs the upstream load states through
 * OnboardingAutoStartCollector. It emits one Boolean per upstream state, telling whether
 * onboarding should auto-start.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.card.CardRepositoryImpl.CardLoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OnboardingAutoStartFlow(
    private val flow: Flow<CardLoadState>,
    private val repository: CardRepositoryImpl
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(OnboardingAutoStartCollector(collector, repository))
    }
}
