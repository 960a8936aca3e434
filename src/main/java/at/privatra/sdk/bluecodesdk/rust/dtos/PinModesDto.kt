/*
 * Two PIN handling modes, which Gson serializes as "managedBySdk" and "managedByApp".
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class PinModesDto {
    @SerializedName("managedBySdk")
    MANAGED_BY_SDK,
    @SerializedName("managedByApp")
    MANAGED_BY_APP,
}
