/*
 * Connects DMS authorisation between the token layer and the JS bridge, in both directions. The
 * companion function sends token-side DMS events to the main bridge. It launches a coroutine on
 * the given scope, matches the event subtype, converts the event to a DTO that carries the card
 * reference, serialises it to JSON and calls the matching NativeJsBridge function. handle works
 * the other way. It turns approval and cancellation events from the bridge into wrapper calls,
 * announces progress before each call and then reports the outcome back over the main context.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.toAuthorisationConfirmationRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.toAuthorisationDeclinedDto
import at.privatra.sdk.bluecodesdk.rust.dtos.toAuthorisationResultDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.token.BCTokenDMSAuthorizationConfirmationRequest
import at.privatra.sdk.token.BCTokenDMSAuthorizationDeclined
import at.privatra.sdk.token.BCTokenDMSAuthorizationFailed
import at.privatra.sdk.token.BCTokenDMSAuthorizationSuccessful
import at.privatra.sdk.token.BCTokenDMSAuthorizationTimeout
import at.privatra.sdk.token.BCTokenDMSEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import timber.log.Timber

internal class DMSHandler(val wrapper: BCWrapper) : EventHandler {

    companion object {
        fun onDMSAuthorization(
            mainCoroutineScope: CoroutineScope,
            bridgeEventHandler: BridgeEventHandler,
            dmsEvent: BCTokenDMSEvent,
            cardReference: String
        ) {
            // The function returns without waiting. The bridge call runs when the coroutine is
            // scheduled on mainCoroutineScope, so exceptions from serialisation or from the bridge
            // are raised inside that coroutine, not in the caller.
            mainCoroutineScope.launch {
                // This is a statement-form when, so a DMS event subtype not listed here is dropped
                // without any bridge call. Failed events reuse the declined DTO, and timeouts
                // reuse the result DTO.
                when (dmsEvent) {
                    is BCTokenDMSAuthorizationConfirmationRequest -> {
                        NativeJsBridge.authorisationConfirmationRequest(
                            bridgeEventHandler.mainBridge.bridge,
                            dmsEvent.toAuthorisationConfirmationRequestDto(cardReference).toJson()
                        )
                    }

                    is BCTokenDMSAuthorizationSuccessful -> {
                        NativeJsBridge.authorisationSuccessful(
                            bridgeEventHandler.mainBridge.bridge,
                            dmsEvent.toAuthorisationResultDto(cardReference).toJson()
                        )
                    }

                    is BCTokenDMSAuthorizationFailed -> {
                        NativeJsBridge.authorisationFailed(
                            bridgeEventHandler.mainBridge.bridge,
                            dmsEvent.toAuthorisationDeclinedDto(cardReference).toJson()
                        )
                    }

                    is BCTokenDMSAuthorizationDeclined -> {
                        NativeJsBridge.authorisationDeclined(
                            bridgeEventHandler.mainBridge.bridge,
                            dmsEvent.toAuthorisationDeclinedDto(cardReference).toJson()
                        )
                    }

                    is BCTokenDMSAuthorizationTimeout -> {
                        NativeJsBridge.authorisationTimeout(
                            bridgeEventHandler.mainBridge.bridge,
                            dmsEvent.toAuthorisationResultDto(cardReference).toJson()
                        )
                    }
                }
            }
        }
    }

    override fun dispose() {
        super.dispose()
    }

    override fun init(bridge: NativeJsBridge) {
        super.init(bridge)
    }

    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        when (event) {
            is BridgeEvent.AuthorisationApproved -> {
                val request = event.payload

                try {
                    // In-progress is sent before the wrapper call, so the JS side sees the request
                    // as in progress while confirmation runs.
                    NativeJsBridge.authorisationInProgress(mainContext.bridge)
                    wrapper.confirmDMSRequest(
                        authorizationId = request.authorisationId,
                        uniqueRequestId = request.uniqueRequestId
                    )
                } catch (e: Throwable) {
                    // Catching Throwable means any failure, including Errors, is logged and then
                    // reported as authorisationFailed. The DTO for that report is built from the
                    // bridge request itself rather than from a token event.
                    Timber.e(e, "Error Approving DMS")
                    NativeJsBridge.authorisationFailed(
                        mainContext.bridge,
                        request.toAuthorisationDeclinedDto().toJson()
                    )
                }

                // Returns true even after a failure, because the outcome has already been reported
                // over the bridge.
                return true
            }

            is BridgeEvent.AuthorisationCanceled -> {
                val request = event.payload

                try {
                    NativeJsBridge.authorisationInProgress(mainContext.bridge)
                    wrapper.declineDMSRequest(
                        authorizationId = request.authorisationId,
                        uniqueRequestId = request.uniqueRequestId
                    )
                    // Canceled is reported both here and in the catch block. The JS side therefore
                    // gets the same answer whether or not the decline succeeded, and an error is
                    // only logged.
                    NativeJsBridge.authorisationCanceled(mainContext.bridge)
                } catch (e: Throwable) {
                    Timber.e(e, "Error canceling DMS")
                    NativeJsBridge.authorisationCanceled(mainContext.bridge)
                }

                return true
            }

            else -> {
                // Returning false tells the caller that this handler did not take the event.
                return false
            }
        }
    }
}
