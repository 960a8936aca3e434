package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Gson data holder whose single string field uses the JSON name identifier.
 */
data class CancelLocalPushNotificationDto(
    @SerializedName("identifier") val identifier: String,
)
