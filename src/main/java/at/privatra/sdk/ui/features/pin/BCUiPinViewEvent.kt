/*
 * Base type for PIN screen events, built on BCUiEvent with a given event type.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

internal sealed class BCUiPinViewEvent(eventType: BCUiEventType) :
    BCUiEvent(eventType = eventType) {

    companion object {
        private val TAG: String = BCUiPinViewEvent::class.java.simpleName

        val actionName
            get() = TAG
    }

    /**
     * Every subclass reports the same action name, which is the simple name of BCUiPinViewEvent.
     */
    final override val actionName = Companion.actionName

}
