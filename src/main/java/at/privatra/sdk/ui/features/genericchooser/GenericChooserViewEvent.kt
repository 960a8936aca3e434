/*
 * Base of the chooser events sent as BCUiEvent; every subclass reports the same action name, this
 * sealed class's simple name.
 */
package at.privatra.sdk.ui.features.genericchooser

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

sealed class GenericChooserViewEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {
    override val actionName: String = GenericChooserViewEvent.actionName

    companion object {
        val actionName: String = GenericChooserViewEvent::class.java.simpleName
    }
}
