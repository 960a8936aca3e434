/*
 * Base type for tracking events; each shown subclass inherits one shared broadcast action, which
 * is the simple class name of this base type.
 */
package at.privatra.sdk.ui.business.notification

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

sealed class BCUiTrackingEvent(eventType: BCUiEventType) :
    BCUiEvent(eventType) {
    override val actionName: String = Companion.actionName

    companion object {
        private val simpleName: String = BCUiTrackingEvent::class.java.simpleName
        val actionName: String get() = simpleName
    }
}
