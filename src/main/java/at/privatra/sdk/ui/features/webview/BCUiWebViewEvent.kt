/*
 * Base for the web view events: every subclass reports the same actionName, the simple class name
 * of this sealed class, through BCUiEvent.
 */
package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

internal sealed class BCUiWebViewEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {

    override val actionName: String = Companion.actionName

    companion object {
        val actionName: String = BCUiWebViewEvent::class.java.simpleName
    }
}
