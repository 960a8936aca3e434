/*
 * Base for tracking events that reports the shared action name "BCUiTrackingEvent"; its event type
 * defaults to ALL.
 */
package at.privatra.sdk.bluecodesdk.public_.models

sealed class BCUiTrackingEvent(eventType: BCUiEventType = BCUiEventType.ALL) : BCUiEvent(eventType) {

    override val actionName: String
        get() = BCUiTrackingEvent.actionName

    companion object { val actionName: String = "BCUiTrackingEvent" }
}
