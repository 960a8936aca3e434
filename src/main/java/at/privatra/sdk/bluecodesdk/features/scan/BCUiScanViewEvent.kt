/*
 * Sealed base for the scan view's UI events. The companion and every instance expose the same
 * action name, so it can be read with or without an event.
 */
package at.privatra.sdk.bluecodesdk.features.scan

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

/**
 * The possible UI events from the scan view.
 */
sealed class BCUiScanViewEvent(type: BCUiEventType) : BCUiEvent(type) {
    companion object {
        private const val simpleName = "BCUiScanViewEvent"
        val actionName: String = simpleName
    }

    override val actionName: String = simpleName
}
