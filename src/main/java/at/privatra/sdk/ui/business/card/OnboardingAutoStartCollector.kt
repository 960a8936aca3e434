/*
 * FlowCollector that maps each card load state to whether onboarding should start by itself. It
 * decides from the repository's default-card flag and card models, not from the emitted value.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.token.BCCardState
import at.privatra.sdk.ui.business.card.CardRepositoryImpl.CardLoadState
import kotlinx.coroutines.flow.FlowCollector

internal class OnboardingAutoStartCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: CardRepositoryImpl
) : FlowCollector<CardLoadState> {

    override suspend fun emit(value: CardLoadState) {
        // Example: no default card and one card with a null or ONBOARDING state gives true. Zero
        // or two cards, a null map, or an available default card give false.
        val isAutoStarted = if (!repository.isDefaultCardAvailable()) {
            val cards = repository.cardModelsRelay.value

            // Auto-start only when there is exactly one card and it has no state or is in ONBOARDING state
            if (cards?.size == 1) {
                val singleCard = repository.cardModelsRelay.value?.values?.firstOrNull()?.card
                val state = singleCard?.state
                state == null || state == BCCardState.ONBOARDING

            } else false
        } else false

        collector.emit(isAutoStarted)
    }
}
