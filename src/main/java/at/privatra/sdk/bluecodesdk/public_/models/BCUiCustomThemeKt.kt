/*
 * Converts the public theme models into their DTO counterparts. The common and settings sections
 * are copied field by field. The payment view section also turns its background image URL into an
 * encoded image through encodeImageAtUrlToBase64, so it and the whole-theme conversion are suspend
 * functions. Both switch to Dispatchers.IO. A null section on BCUiCustomTheme gives a null section
 * in CustomThemeDto.
 */
package at.privatra.sdk.bluecodesdk.public_.models

import android.content.Context

import at.privatra.sdk.bluecodesdk.rust.dtos.CommonThemeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.CustomThemeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.PaymentViewThemeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SettingsViewThemeDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.encodeImageAtUrlToBase64

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun BCUiCommonTheme.toDto(): CommonThemeDto {
    return CommonThemeDto(
        fullRoundedButtons = fullRoundedButtons,
        paddingTop = paddingTop
    )
}

internal fun BCUiSettingsViewTheme.toDto(): SettingsViewThemeDto {
    return SettingsViewThemeDto(
        viewBackgroundColor = viewBackgroundColor
    )
}

/**
 * Runs on the IO dispatcher because the image at viewBackgroundImageUrl is fetched and encoded
 * here; the colour fields are copied as they are.
 */
internal suspend fun BCUiPaymentViewTheme.toDto(context: Context): PaymentViewThemeDto = withContext(Dispatchers.IO) {
    return@withContext PaymentViewThemeDto(
        viewBackgroundColor = viewBackgroundColor,
        viewBackgroundImage = context.encodeImageAtUrlToBase64(viewBackgroundImageUrl),
        primaryColor = primaryColor,
        secondaryColor = secondaryColor,
        buttonTextColor = buttonTextColor
    )
}

internal suspend fun BCUiCustomTheme.toDto(context: Context): CustomThemeDto = withContext(Dispatchers.IO) {
    val settingsViewThemeDto = settingsView?.toDto()
    // The only step that suspends, and it is skipped when paymentView is null.
    val paymentViewThemeDto = paymentView?.toDto(context)
    val commonStylesThemeDto = commonStyles?.toDto()

    return@withContext CustomThemeDto(
        commonStyles = commonStylesThemeDto,
        settingsView = settingsViewThemeDto,
        paymentView = paymentViewThemeDto
    )

}
