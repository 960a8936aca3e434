/*
 * Base for tutorial UI events. Every subclass reports the same actionName: the simple class name
 * of BCUiTutorialEvent, taken from the companion constant.
 */
package at.privatra.sdk.ui.features.tutorial

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

sealed class BCUiTutorialEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {
    companion object {
        val actionName: String = BCUiTutorialEvent::class.java.simpleName
    }

    override val actionName: String
        get() = BCUiTutorialEvent.actionName
}
