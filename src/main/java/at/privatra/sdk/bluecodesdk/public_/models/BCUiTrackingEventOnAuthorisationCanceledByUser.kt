/*
 * Single tracking event for an authorisation the user cancelled, typed ALL.
 */
package at.privatra.sdk.bluecodesdk.public_.models

object BCUiTrackingEventOnAuthorisationCanceledByUser : BCUiTrackingEvent(BCUiEventType.ALL)
