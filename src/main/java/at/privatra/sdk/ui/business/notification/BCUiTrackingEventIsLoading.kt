/*
 * Tracking event carrying a loading flag, delivered with type ALL.
 */
package at.privatra.sdk.ui.business.notification

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

class BCUiTrackingEventIsLoading internal constructor(
    val isLoading: Boolean
) : BCUiTrackingEvent(BCUiEventType.ALL)
