/*
 * Contract for posting UI events as broadcasts and for exposing a shared flow of tracking events.
 */
package at.privatra.sdk.bluecodesdk.business.notification

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.rust.dtos.TrackingEventDto

import kotlinx.coroutines.flow.MutableSharedFlow

internal interface NotificationRepository {
    fun post(event: BCUiEvent)
    val event: MutableSharedFlow<TrackingEventDto>
}
