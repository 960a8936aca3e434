/*
 * Sealed base for Privatra view events: every subclass reports the same action name, this base
 * class's simple name, which getActionName also returns without an instance.
 */
package at.privatra.sdk.ui.features.privatra

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

/**
 * Events of the Privatra view.
 */
sealed class BCUiPrivatraViewEvent(
        eventType: BCUiEventType): BCUiEvent(eventType) {

    override val actionName: String = ACTION_NAME

    companion object {
        private val ACTION_NAME: String = BCUiPrivatraViewEvent::class.java.simpleName

        fun getActionName(): String? {
            return ACTION_NAME
        }
    }

}
