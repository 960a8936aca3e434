/*
 * Holds the check-in code, the mini-app flag, and the cancel, error and success URLs for starting
 * a VAS payment.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class InitialiseVasPaymentDto(
    @SerializedName("checkinCode") val checkinCode: String,
    @SerializedName("keepMiniAppOpen") val keepMiniAppOpen: Boolean,
    @SerializedName("cancelUrl") val cancelUrl: String,
    @SerializedName("errorUrl") val errorUrl: String,
    @SerializedName("successUrl") val successUrl: String
)
