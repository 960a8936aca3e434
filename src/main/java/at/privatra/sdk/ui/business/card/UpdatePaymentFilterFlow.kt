package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.card.CardRepositoryImpl.CardLoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Don't pass [CardLoadState.NOT_STARTED] to subscribers
 */
internal class UpdatePaymentFilterFlow(private val flow: Flow<CardLoadState>) : Flow<CardLoadState> {

    /**
     * Each collect call collects the upstream again with a new filter wrapped around this
     * subscriber's collector.
     */
    override suspend fun collect(collector: FlowCollector<CardLoadState>) {
        flow.collect(UpdatePaymentFilterCollector(collector))
    }

}
