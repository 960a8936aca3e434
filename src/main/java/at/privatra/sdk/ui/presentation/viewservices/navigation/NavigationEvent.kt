/*
 * Base type for navigation events: each subclass supplies its event type, while the instance and
 * companion actionName both return this class's simple name.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

sealed class NavigationEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {

    companion object {
        private val DEFAULT_ACTION_NAME: String = NavigationEvent::class.java.simpleName

        val actionName: String
            get() = DEFAULT_ACTION_NAME
    }

    override val actionName: String = DEFAULT_ACTION_NAME
}
