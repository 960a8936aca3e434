/*
 * Wraps a check-in code for Gson serialization under the key "checkinCode".
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class QrCodeInfoRequestDto(
    @SerializedName("checkinCode")
    val checkinCode: String,
)
