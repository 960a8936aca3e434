/*
 * Event with a nullable contract id, constructible only inside this module.
 */
package at.privatra.sdk.bluecodesdk.public_.models

class BCUiTrackingEventOnOnboardingCompleted internal constructor(
    val contractId: String?
) : BCUiTrackingEvent(BCUiEventType.ALL)
