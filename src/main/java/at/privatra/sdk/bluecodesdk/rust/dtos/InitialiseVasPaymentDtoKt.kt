/*
 * Converts VAS payment data into InitialiseVasPaymentDto, taking token as checkinCode and
 * replacing a null token or URL with an empty string.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.features.webview.vas.dto.VasPaymentDataDto

fun VasPaymentDataDto.toDto(): InitialiseVasPaymentDto = InitialiseVasPaymentDto(
    checkinCode = this.token ?: "",
    keepMiniAppOpen = this.keepMiniAppOpen,
    cancelUrl = this.cancel ?: "",
    errorUrl = this.error ?: "",
    successUrl = this.success ?: "",
)
