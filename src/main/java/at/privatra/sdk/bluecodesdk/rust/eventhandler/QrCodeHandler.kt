/*
 * Handles QR-code events by passing them to BCWrapper and reporting results or errors as JSON
 * through the bridges. ProcessQrCode sends a successful result through the main bridge but an
 * error result through the local bridge. Known wrapper exception types map to specific result
 * types. RequestQrCodeInfo parses the wrapper's JSON reply into QrCodeInfoResultDto and falls back
 * to the ERROR constant when that yields nothing.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.QrCodeInfoResultDto
import at.privatra.sdk.bluecodesdk.rust.dtos.QrCodeProcessingResultDto
import at.privatra.sdk.bluecodesdk.rust.dtos.QrCodeResultTypesDto
import at.privatra.sdk.bluecodesdk.rust.dtos.toDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.bluecodesdk.rust.extenstions.tryFromJsonToClass
import at.privatra.sdk.token.BCTokenInternalException
import at.privatra.sdk.token.BCTokenNoCardException
import at.privatra.sdk.token.BCTokenNoNetworkException
import timber.log.Timber

internal class QrCodeHandler(private val wrapper: BCWrapper) : EventHandler {

    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        when (event) {
            is BridgeEvent.ProcessQrCode -> {
                // The log line includes the raw QR code value.
                Timber.d("Received ProcessQrCode with QrCode: ${event.payload.qrcode} - and Miniapp id ${event.payload.miniAppId}")
                try {
                    val result = wrapper.processQrCode(event.payload)
                    // toDto may give null, and in that case nothing at all is sent to the bridge
                    // for this event.
                    val resultDto = result.toDto()

                    if (resultDto != null) {
                        NativeJsBridge.setQrCodeProcessingResult(mainContext.bridge, resultDto.toJson())
                    }
                } catch (e: Throwable) {
                    // Each listed exception type gets its own result type. Any other throwable,
                    // for example an IllegalStateException, is reported as the generic ERROR.
                    val resultType = when (e) {
                        is BCTokenNoNetworkException -> {
                            QrCodeResultTypesDto.NONETWORKERROR
                        }

                        is BCTokenNoCardException -> {
                            QrCodeResultTypesDto.NOCARDERROR
                        }

                        is BCTokenInternalException -> {
                            QrCodeResultTypesDto.SERVERERROR
                        }

                        else -> {
                            QrCodeResultTypesDto.ERROR
                        }
                    }

                    // The error result carries only the type; the seven remaining fields are all
                    // null.
                    NativeJsBridge.setQrCodeProcessingResult(
                        localContext.bridge,
                        QrCodeProcessingResultDto(resultType, null, null, null, null, null, null, null).toJson()
                    )
                }
                return true
            }
            is BridgeEvent.RequestQrCodeInfo -> {
                val payload = event.payload

                // This is null when the wrapper returns null or when tryFromJsonToClass returns
                // null, and both cases take the ERROR branch below.
                val qrCodeInfoResult =
                    wrapper.requestQrCodeInfo(payload.checkinCode)?.tryFromJsonToClass(
                        QrCodeInfoResultDto::class.java,
                        true
                    )

                if (qrCodeInfoResult != null) {
                    // The parsed object is serialized again instead of forwarding the wrapper's
                    // raw string.
                    NativeJsBridge.setQrCodeInfoResult(localContext.bridge, qrCodeInfoResult.toJson())
                } else {
                    NativeJsBridge.setQrCodeInfoResult(
                        localContext.bridge,
                        QrCodeInfoResultDto.ERROR.toJson()
                    )
                }
                // Returns true on both branches, since the bridge always gets either a result or
                // the ERROR constant.
                return true
            }
            else -> {
                return false
            }
        }
    }
}
