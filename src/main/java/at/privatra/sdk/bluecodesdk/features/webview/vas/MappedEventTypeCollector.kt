/*
 * Adapts a String collector to receive tracking events, forwarding only each event's serialized
 * type name.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.dtos.TrackingEventDto
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the serialised event-type of each tracking event.
 */
class MappedEventTypeCollector(private val collector: FlowCollector<String>) :
    FlowCollector<TrackingEventDto> {
    /**
     * Other event fields are dropped here.
     */
    override suspend fun emit(value: TrackingEventDto) {
        collector.emit(value.eventType.serializedName)
    }
}
