/*
 * Base type for payment view events: every subclass reports the simple name of this base class as
 * its actionName, computed once in the companion.
 */
package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

internal abstract class BCUiPaymentViewEvent(type: BCUiEventType) : BCUiEvent(type) {
    override val actionName: String = Companion.actionName

    companion object {
        val actionName: String = BCUiPaymentViewEvent::class.java.simpleName
    }
}
