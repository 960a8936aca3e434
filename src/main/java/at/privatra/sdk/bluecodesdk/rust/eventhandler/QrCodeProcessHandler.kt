/*
 * Handles a QR-code processing bridge event by passing its payload to the wrapper and sending a
 * JSON result back through a bridge. Successful results go to the main context's bridge, while
 * failures are mapped to a status and reported on the local context's bridge.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.QrCodeProcessingResultDto
import at.privatra.sdk.bluecodesdk.rust.dtos.QrCodeResultTypesDto
import at.privatra.sdk.bluecodesdk.rust.dtos.toDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.token.BCTokenInternalException
import at.privatra.sdk.token.BCTokenNoCardException
import at.privatra.sdk.token.BCTokenNoNetworkException
import at.privatra.sdk.token.BCTokenQRCodeResponse

import timber.log.Timber

internal class QrCodeProcessHandler(private val wrapper: BCWrapper) : EventHandler {

    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        // Returning false leaves other event types to other handlers; every ProcessQrCode event,
        // successful or not, ends with true.
        if (event !is BridgeEvent.ProcessQrCode) return false

        val processQrCodeParameter = event.payload
        Timber.d("Received ProcessQrCode with QrCode: ${processQrCodeParameter.qrcode} - " +
                "Token: <hidden> - " +
                "and Miniapp id ${processQrCodeParameter.miniAppId}")

        try {
            val result: BCTokenQRCodeResponse = wrapper.processQrCode(processQrCodeParameter)
            // When toDto yields null, nothing is sent to the bridge for this event.
            result.toDto()?.let {
                NativeJsBridge.setQrCodeProcessingResult(mainContext.bridge, it.toJson())
            }
        } catch (throwable: Throwable) {
            // Known token exceptions map to specific statuses; any other throwable becomes the
            // generic ERROR status.
            val status = when (throwable) {
                is BCTokenNoNetworkException -> QrCodeResultTypesDto.NONETWORKERROR
                is BCTokenNoCardException -> QrCodeResultTypesDto.NOCARDERROR
                is BCTokenInternalException -> QrCodeResultTypesDto.SERVERERROR
                else -> QrCodeResultTypesDto.ERROR
            }
            // Only the status is set; all seven other result fields stay null.
            val errorResponse = QrCodeProcessingResultDto(status, null, null, null, null, null, null, null)
            NativeJsBridge.setQrCodeProcessingResult(localContext.bridge, errorResponse.toJson())
        }

        return true
    }
}
