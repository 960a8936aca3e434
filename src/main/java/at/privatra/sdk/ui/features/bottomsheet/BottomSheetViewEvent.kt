/*
 * Sealed base class for bottom sheet UI events; each event carries a BCUiEventType and uses the
 * class's simple name as its action name.
 */
package at.privatra.sdk.ui.features.bottomsheet

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

internal sealed class BottomSheetViewEvent(
    eventType: BCUiEventType
) : BCUiEvent(eventType) {

    /**
     * The name comes from the base class, so every subclass reports the same value as the
     * companion's actionName.
     */
    override val actionName: String =
        BottomSheetViewEvent::class.java
            .simpleName

    companion object {

        val actionName =
            BottomSheetViewEvent::class.java
                .simpleName
    }
}
