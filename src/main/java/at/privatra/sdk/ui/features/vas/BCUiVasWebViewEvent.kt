/*
 * Sealed base for VAS web view events, whose actionName returns the same TAG string that
 * getActionName() gives without an instance.
 */
package at.privatra.sdk.ui.features.vas

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

/**
 * Events raised by the [VasWebView].
 *
 * @suppress
 */
sealed class BCUiVasWebViewEvent(eventType: BCUiEventType) :
    BCUiEvent(eventType) {

    override val actionName: String get() = TAG

    companion object {
        fun getActionName() = TAG
        private const val TAG = "BCUiVasWebViewEvent"
    }
}
