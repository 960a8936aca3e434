/*
 * Converts a token-layer QR code response into the DTO form.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.token.BCTokenQRCodeResponse
import at.privatra.sdk.token.fromJsonArray

/**
 * Returns null when the response has no action, because qrCodeResult is the only required field.
 * Otherwise it copies the fields across, renames webViewUrl to webviewUrl and activeCardRequired
 * to activeBankAccountRequired, and parses the webViewHeaders JSON array into KeyValuePairDto
 * entries.
 */
internal fun BCTokenQRCodeResponse.toDto(): QrCodeProcessingResultDto? {
    val qrCodeResult = action?.toQrCodeResultTypesDto() ?: return null

    return QrCodeProcessingResultDto(
        qrCodeResult = qrCodeResult,
        title = title,
        webviewUrl = webViewUrl,
        miniAppId = miniAppId,
        activeBankAccountRequired = activeCardRequired,
        errorCode = errorCode,
        webviewHeaders = webViewHeaders.fromJsonArray(KeyValuePairDto::class.java),
        userAgent = userAgent,
    )
}

/**
 * Maps each action one to one, for example WEBVIEW_INTERNAL to INTERNALWEB. SERVERERROR,
 * NOCARDERROR and NONETWORKERROR never result from this mapping.
 */
internal fun BCTokenQRCodeResponse.QRCodeAction.toQrCodeResultTypesDto(): QrCodeResultTypesDto =
    when (this) {
        BCTokenQRCodeResponse.QRCodeAction.SILENT -> QrCodeResultTypesDto.SILENT
        BCTokenQRCodeResponse.QRCodeAction.WEBVIEW -> QrCodeResultTypesDto.WEB
        BCTokenQRCodeResponse.QRCodeAction.WEBVIEW_INTERNAL -> QrCodeResultTypesDto.INTERNALWEB
        BCTokenQRCodeResponse.QRCodeAction.ALIPAY_PLUS_WEBVIEW -> QrCodeResultTypesDto.ALIPAY_PLUS_WEBVIEW
        BCTokenQRCodeResponse.QRCodeAction.SUCCESS -> QrCodeResultTypesDto.SUCCESS
        BCTokenQRCodeResponse.QRCodeAction.ERROR -> QrCodeResultTypesDto.ERROR
    }
