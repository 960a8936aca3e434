package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.dtos.TrackingEventDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the incoming tracking-event flow to its serialised event-type string.
 */
class MappedEventTypeFlow(private val source: Flow<TrackingEventDto>) : Flow<String> {
    /**
     * Cold wrapper: nothing is read from source until collect is called, and each call re-collects
     * source anew.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(MappedEventTypeCollector(collector))
    }
}
