/*
 * Creators of a check-in code; Gson reads both "unknown" and "unknownCreator" into
 * UNKNOWN_CREATOR.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * @suppress
 */
enum class CheckinCodeCreator {
    @SerializedName("privatra")
    PRIVATRA,

    @SerializedName("alipay")
    ALIPAY,
    @SerializedName(value = "unknownCreator", alternate = ["unknown"])
    UNKNOWN_CREATOR,
}
