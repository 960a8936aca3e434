/*
 * Sealed base for Bluebuy view events: passes its event type to BCUiEvent and reports one fixed
 * action name from both the companion and each instance.
 */
package at.privatra.sdk.ui.features.bluebuy

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

/**
 * BluebuyViewEvent to inform observers about state changes
 */
internal sealed class BCUiBluebuyViewEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {

    companion object {
        private const val CLASS_NAME = "BCUiBluebuyViewEvent"
        val actionName: String = CLASS_NAME
    }

    override val actionName: String
        get() = CLASS_NAME
}
