package at.privatra.sdk.ui.features.settings

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Base for events this screen posts through the notification repository.
 */
sealed class BCUiSettingsViewEvent(
    eventType: BCUiEventType
) : BCUiEvent(eventType) {

    companion object {

        private val simpleName = BCUiSettingsViewEvent::class.java.simpleName

        fun getActionName(): String {
            return simpleName
        }
    }

    /**
     * Every subclass reports the base class name, so all settings events share one action name.
     */
    override fun getActionName(): String {
        return simpleName
    }
}
