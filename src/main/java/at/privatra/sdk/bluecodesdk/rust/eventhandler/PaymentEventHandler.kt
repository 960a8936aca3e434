/*
 * Reacts to payment bridge events by calling BCWrapper and reporting the outcome back through the
 * main bridge. Approvals and cancellations both first mark the payment as in progress and then
 * call the wrapper. An approval then reports success or failure, while a cancellation reports
 * canceled whatever the wrapper did. Can-pay results skip the wrapper and go straight into the UI
 * state repository.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import timber.log.Timber

internal class PaymentEventHandler(
    private val bcWrapper: BCWrapper,
    private val uiStateRepository: UiStateRepository
) : EventHandler {
    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        when(event){
            is BridgeEvent.PaymentApproved -> {
                // Sent before the wrapper call, so the bridge is in the in-progress state for the
                // whole approval.
                NativeJsBridge.paymentInProgress(mainContext.bridge)
                try {
                    val payload = event.payload
                    bcWrapper.approvePayment(payload.barcode, payload.identifier, payload.tips)
                    // Reached only if approvePayment returned without throwing; both outcome calls
                    // pass an empty string as their second argument.
                    NativeJsBridge.paymentSuccessful(mainContext.bridge, "")
                } catch (e: Throwable) {
                    Timber.e(e, "Error approving payment")
                    NativeJsBridge.paymentFailed(mainContext.bridge, "")
                }
                // Returns true even after a failure, because the event was handled and the failure
                // was already reported to the bridge.
                return true
            }
            is BridgeEvent.PaymentCanceled -> {
                NativeJsBridge.paymentInProgress(mainContext.bridge)
                try {
                    val payload = event.payload
                    bcWrapper.cancelPayment(payload.barcode, payload.identifier)
                } catch (e: Throwable) {
                    Timber.e(e, "Error canceling payment")
                } finally {
                    // The bridge is always told the payment was canceled, even if cancelling failed
                    NativeJsBridge.paymentCanceled(mainContext.bridge)
                }
                return true
            }
            is BridgeEvent.CanPayResult -> {
                Timber.d( "Canpayresult ${event.payload}")
                // The payload is forwarded unchanged; only the canPayVas flow in the UI state
                // repository receives it.
                uiStateRepository.canPayVas.emit(event.payload)
                return true
            }
            else -> {
                // False tells the caller that this handler does not take this event type.
                return false
            }
        }
    }
}
