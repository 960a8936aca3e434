/*
 * Optional styling for the payment view, mapped from JSON by Gson.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a partial theme leaves unset entries as null.
 */
data class PaymentViewThemeDto(

    @SerializedName("viewBackgroundColor")
    val viewBackgroundColor: String?,
    @SerializedName("viewBackgroundImage")
    val viewBackgroundImage: String?,
    @SerializedName("primaryColor")
    val primaryColor: String?,
    @SerializedName("secondaryColor")
    val secondaryColor: String?,
    @SerializedName("buttonTextColor")
    val buttonTextColor: String?
)
