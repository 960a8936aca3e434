/*
 * Handles the two user decisions on a reusable merchant token request, confirming it through the
 * wrapper or declining it, and reports a confirmation result to the main bridge in either case.
 * Each branch first flags authorisation as in progress, then calls the wrapper, then turns its
 * result into a result DTO. A failure at any step yields an error DTO instead. The companion
 * helpers run on a given coroutine scope to forward a new request, or a ready-made timeout result,
 * to the same main bridge.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.ReuseableMerchantTokenConfirmationResultType
import at.privatra.sdk.bluecodesdk.rust.dtos.ReuseableMerchantTokenRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SetReuseableMerchantTokenConfirmationResultDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

internal class ReusableMerchantTokenHandler(val wrapper: BCWrapper) : EventHandler {
    /**
     * Returns true once a confirm or cancel event has been processed and a result posted, and
     * false for any other event without touching the bridge or the wrapper.
     */
    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        when (event) {
            is BridgeEvent.ReuseableMerchantTokenConfirmed -> {
                val dto = event.payload

                try {
                    // Sent before the wrapper call, so the main bridge learns that work has
                    // started before the possibly slow confirmation finishes.
                    NativeJsBridge.authorisationInProgress(mainContext.bridge)

                    // A null payloadToSign throws a NullPointerException here, which the catch
                    // below turns into an error result just like a wrapper failure.
                    val result = wrapper.confirmReuseableMerchantTokenRequest(
                        dto.recurringTokenId,
                        dto.uniqueId,
                        dto.payloadToSign!!,
                    )

                    val resultDto = SetReuseableMerchantTokenConfirmationResultDto.toDto(result, dto)
                    NativeJsBridge.setReuseableMerchantTokenConfirmationResult(
                        mainContext.bridge,
                        resultDto.toJson(),
                    )
                } catch (e: Throwable) {
                    // Catching Throwable rather than Exception means errors also end in an error
                    // result being posted, not only exceptions.
                    Timber.e(e, "Error Approving Reuseable Merchant Token")
                    val resultDto = SetReuseableMerchantTokenConfirmationResultDto.toErrorDto(dto)
                    NativeJsBridge.setReuseableMerchantTokenConfirmationResult(
                        mainContext.bridge,
                        resultDto.toJson(),
                    )
                }
                return true
            }
            is BridgeEvent.ReuseableMerchantTokenCanceled -> {
                val dto = event.payload

                try {
                    NativeJsBridge.authorisationInProgress(mainContext.bridge)

                    val result = wrapper.declineReuseableMerchantTokenRequest(
                        dto.recurringTokenId,
                        dto.uniqueId,
                    )

                    // The explicit CANCELED_BY_USER type marks the result as a decline, unlike the
                    // confirm branch, which uses the default type of toDto.
                    val resultDto = SetReuseableMerchantTokenConfirmationResultDto.toDto(
                        result,
                        dto,
                        ReuseableMerchantTokenConfirmationResultType.CANCELED_BY_USER,
                    )
                    NativeJsBridge.setReuseableMerchantTokenConfirmationResult(
                        mainContext.bridge,
                        resultDto.toJson(),
                    )
                } catch (e: Throwable) {
                    Timber.e(e, "Error canceling Reuseable Merchant Token")
                    // The error result keeps the CANCELED_BY_USER type, so a failed decline is
                    // still reported as a cancel.
                    val resultDto = SetReuseableMerchantTokenConfirmationResultDto.toErrorDto(
                        dto,
                        ReuseableMerchantTokenConfirmationResultType.CANCELED_BY_USER,
                    )
                    NativeJsBridge.setReuseableMerchantTokenConfirmationResult(
                        mainContext.bridge,
                        resultDto.toJson(),
                    )
                }
                return true
            }
            else -> return false
        }
    }

    companion object {
        fun onAuthorization(mainCoroutineScope: CoroutineScope, bridgeEventHandler: BridgeEventHandler, dto: ReuseableMerchantTokenRequestDto) {
            // Returns right after launching; the bridge call runs later in the scope, and an
            // Exception there is only logged, with no retry or reply.
            mainCoroutineScope.launch {
                try {
                    NativeJsBridge.setReuseableMerchantTokenRequest(
                        bridgeEventHandler.mainBridge.bridge,
                        dto.toJson(),
                    )
                } catch (e: Exception) {
                    Timber.e(e, "Error processing Reuseable Merchant Token Request")
                }
            }
        }

        /**
         * Posts the given DTO unchanged, through the same result channel that the confirm and
         * cancel branches use.
         */
        fun onTimeout(mainCoroutineScope: CoroutineScope, bridgeEventHandler: BridgeEventHandler, dto: SetReuseableMerchantTokenConfirmationResultDto) {
            mainCoroutineScope.launch {
                try {
                    NativeJsBridge.setReuseableMerchantTokenConfirmationResult(
                        bridgeEventHandler.mainBridge.bridge,
                        dto.toJson(),
                    )
                } catch (e: Exception) {
                    Timber.e(e, "Error processing Reuseable Merchant Token Timeout")
                }
            }
        }
    }
}
