/*
 * Base for settings screen events; every subtype reports the base class's simple name as
 * actionName, also readable statically through getActionName.
 */
package at.privatra.sdk.ui.features.settings

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

sealed class BCUiSettingsViewEvent(
    eventType: BCUiEventType
) : BCUiEvent(eventType) {

    companion object {

        private val simpleName = BCUiSettingsViewEvent::class.java.simpleName

        fun getActionName(): String {
            return simpleName
        }
    }

    override val actionName: String
        get() = simpleName
}
