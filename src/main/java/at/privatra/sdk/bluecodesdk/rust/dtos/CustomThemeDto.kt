/*
 * Gson-mapped theme override made of common, settings-view and payment-view style groups, each of
 * which can be null.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class CustomThemeDto(
    @SerializedName("commonStyles")
    val commonStyles: CommonThemeDto?,
    @SerializedName("settingsView")
    val settingsView: SettingsViewThemeDto?,
    @SerializedName("paymentView")
    val paymentView: PaymentViewThemeDto?
)
