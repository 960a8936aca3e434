/*
 * Lists the merchant token states; Gson reads and writes each constant by its @SerializedName key,
 * which matches its value string.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

internal enum class MerchantTokenState(val value: String) {
    @SerializedName("active")
    ACTIVE("active"),

    @SerializedName("revoked")
    REVOKED("revoked"),

    @SerializedName("userApproved")
    USER_APPROVED("userApproved"),

    @SerializedName("userDeclined")
    USER_DECLINED("userDeclined"),

    /**
     * BCMerchantTokenState.toDto never maps to this constant.
     */
    @SerializedName("unknownMerchantTokenState")
    UNKNOWN_MERCHANT_TOKEN_STATE("unknownMerchantTokenState")
}
