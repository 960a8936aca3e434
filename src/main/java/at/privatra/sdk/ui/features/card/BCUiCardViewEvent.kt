package at.privatra.sdk.ui.features.card

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

/**
 * Base of the internal card events. Every subclass reports the base class's simple name as
 * actionName, the same value getActionName returns without an instance.
 */
sealed class BCUiCardViewEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {

    private val cardActionName = simpleName

    override val actionName get() = cardActionName

    companion object{
        private val simpleName = BCUiCardViewEvent::class.java.simpleName
        fun getActionName() = simpleName
    }
}
