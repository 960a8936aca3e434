/*
 * Sealed base for events from the product chooser. Every subclass reports the same action name,
 * the simple class name of this base, rather than its own.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

internal sealed class ChooseProductViewEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {
    override val actionName: String = Companion.actionName
    companion object {
        val actionName: String = ChooseProductViewEvent::class.java.simpleName
    }
}
