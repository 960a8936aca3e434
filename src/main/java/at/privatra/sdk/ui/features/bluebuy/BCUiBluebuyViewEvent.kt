package at.privatra.sdk.ui.features.bluebuy

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * BluebuyViewEvent to inform observers about state changes
 */
internal sealed class BCUiBluebuyViewEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {

    companion object {
        /**
         * The companion value and the override return the same name, so code without an instance
         * reads the same action name an event reports.
         */
        private const val CLASS_NAME = "BCUiBluebuyViewEvent"
        val actionName: String = CLASS_NAME
    }

    override fun getActionName(): String {
        return CLASS_NAME
    }
}
