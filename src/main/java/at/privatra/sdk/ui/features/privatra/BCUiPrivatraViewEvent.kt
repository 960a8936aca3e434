package at.privatra.sdk.ui.features.privatra

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Events of the Privatra view.
 */
sealed class BCUiPrivatraViewEvent(
        eventType: BCUiEventType): BCUiEvent(eventType) {

    /**
     * Every subtype reports the sealed base class name, never its own, so all view events share
     * one action name.
     */
    private val actionName: String = ACTION_NAME

    override fun getActionName(): String? {
        return actionName
    }

    companion object {
        private val ACTION_NAME: String = BCUiPrivatraViewEvent::class.java.simpleName

        /**
         * Lets callers read the shared action name without an event instance.
         */
        fun getActionName(): String? {
            return ACTION_NAME
        }
    }

}
