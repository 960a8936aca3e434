package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

sealed class BCUiCardViewEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {

    /**
     * Every subclass reports the sealed base class's simple name as its action name, not its own.
     * Listeners can therefore filter all card events with one name.
     */
    private val cardActionName = simpleName

    override fun getActionName() = cardActionName

    companion object{
        private val simpleName = BCUiCardViewEvent::class.java.simpleName
        fun getActionName() = simpleName
    }
}
