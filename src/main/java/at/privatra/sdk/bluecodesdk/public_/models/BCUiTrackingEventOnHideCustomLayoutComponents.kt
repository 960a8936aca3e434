/*
 * One shared instance with no fields, typed BCUiEventType.ALL through its base.
 */
package at.privatra.sdk.bluecodesdk.public_.models

object BCUiTrackingEventOnHideCustomLayoutComponents : BCUiTrackingEvent(BCUiEventType.ALL)
