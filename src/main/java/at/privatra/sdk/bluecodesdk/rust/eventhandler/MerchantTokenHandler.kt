/*
 * Approves or cancels a merchant token on request from the bridge and reports the outcome to the
 * main context's bridge, not the local one. Each of the two events calls the matching BCWrapper
 * method. It then sends a SetMerchantTokenConfirmationResultDto whose boolean gives success and
 * whose action value names the action that was attempted. Failures are logged and turned into a
 * false result instead of being thrown.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.MerchantTokenConfirmationActions
import at.privatra.sdk.bluecodesdk.rust.dtos.SetMerchantTokenConfirmationResultDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import timber.log.Timber

internal class MerchantTokenHandler(val wrapper: BCWrapper) : EventHandler {
    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent,
    ): Boolean {
        when (event) {
            is BridgeEvent.MerchantTokenApproved -> {
                val payload = event.payload

                try {
                    // If approveMerchantToken throws, the success reply below is skipped and the
                    // catch block sends the failure reply instead.
                    wrapper.approveMerchantToken(payload.token)
                    NativeJsBridge.setMerchantTokenConfirmationResult(
                        mainContext.bridge,
                        SetMerchantTokenConfirmationResultDto(
                            true,
                            MerchantTokenConfirmationActions.APPROVED.value
                        ).toJson()
                    )
                } catch (throwable: Throwable) {
                    Timber.e(throwable, "Error Approving merchant token")
                    // The failure reply keeps the APPROVED action value, so the receiver can match
                    // it to the approval request. Only the flag differs from the success case.
                    NativeJsBridge.setMerchantTokenConfirmationResult(
                        mainContext.bridge,
                        SetMerchantTokenConfirmationResultDto(
                            false,
                            MerchantTokenConfirmationActions.APPROVED.value
                        ).toJson()
                    )
                }
                // True on both success and failure, because a result has been sent either way.
                return true
            }
            is BridgeEvent.MerchantTokenCanceled -> {
                val payload = event.payload

                try {
                    wrapper.cancelMerchantToken(payload.token)
                    NativeJsBridge.setMerchantTokenConfirmationResult(
                        mainContext.bridge,
                        SetMerchantTokenConfirmationResultDto(true, MerchantTokenConfirmationActions.CANCEL.value).toJson()
                    )
                } catch (throwable: Throwable) {
                    // Mirrors the approval branch. The failure reply sends false with the CANCEL
                    // action value.
                    Timber.e(throwable, "Error canceling merchant token payment")
                    NativeJsBridge.setMerchantTokenConfirmationResult(
                        mainContext.bridge,
                        SetMerchantTokenConfirmationResultDto(
                            false,
                            MerchantTokenConfirmationActions.CANCEL.value
                        ).toJson()
                    )
                }
                return true
            }
            else -> {}
        }

        // Returned for every event other than the two token confirmations.
        return false
    }
}
