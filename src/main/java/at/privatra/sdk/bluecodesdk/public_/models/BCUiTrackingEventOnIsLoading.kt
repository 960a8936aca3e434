/*
 * Singleton tracking event with no data, whose base gets BCUiEventType.ALL.
 */
package at.privatra.sdk.bluecodesdk.public_.models

object BCUiTrackingEventOnIsLoading : BCUiTrackingEvent(BCUiEventType.ALL)
