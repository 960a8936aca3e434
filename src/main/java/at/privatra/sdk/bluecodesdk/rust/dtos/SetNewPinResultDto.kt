/*
 * Reports whether setting a new PIN succeeded, serialized by Gson as isSuccessful.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class SetNewPinResultDto(
    @SerializedName("isSuccessful")
    val isSuccessFul: Boolean
)
