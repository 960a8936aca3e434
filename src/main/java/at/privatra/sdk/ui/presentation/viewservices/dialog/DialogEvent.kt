/*
 * Defines the internal UI event sent when a message dialog closes.
 */
package at.privatra.sdk.ui.presentation.viewservices.dialog

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

/**
 * Events of the message dialogs.
 */
sealed class DialogEvent : BCUiEvent(BCUiEventType.INTERNAL) {
    /**
     * Reads the sealed base class, so every subclass, EventDialogClosed included, reports
     * "DialogEvent".
     */
    override val actionName: String
        get() = DialogEvent::class.java.simpleName
}

/**
 * A message dialog was closed.
 */
object EventDialogClosed : DialogEvent()
