package at.privatra.sdk.ui.business.notification

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

/**
 * Uses ALL, so it goes to the in-process relays and to local broadcast receivers alike.
 */
class BCUiTrackingEventOnMerchantTokenStateUpdated internal constructor(
    val contractId: String
) : BCUiTrackingEvent(BCUiEventType.ALL)
