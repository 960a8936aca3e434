/*
 * Holds one in-app notification; Gson reads the id from either notificationId or id, and title and
 * description may be null.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class InAppNotificationDto(
    @SerializedName(value = "notificationId", alternate = ["id"])
    val notificationId: String,
    val title: String?,
    val description: String?,
    val url: String,
)
