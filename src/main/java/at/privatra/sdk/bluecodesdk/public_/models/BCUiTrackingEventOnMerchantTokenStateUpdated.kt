/*
 * Carries a nullable contract id; the internal constructor keeps creation inside the module.
 */
package at.privatra.sdk.bluecodesdk.public_.models

class BCUiTrackingEventOnMerchantTokenStateUpdated internal constructor(
    val contractId: String?
) : BCUiTrackingEvent(BCUiEventType.ALL)
