/*
 * Wraps a single LocationAccuracy as the accuracy field of a JSON location config.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class LocationConfigDto(
    @SerializedName("accuracy") val accuracy: LocationAccuracy
)
