/*
 * Describes a local push notification for JSON; title and message are required, while identifier,
 * millisecond delay and deep link may be null.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class LocalPushNotificationDto(
    @SerializedName("identifier") val identifier: String?,
    @SerializedName("title") val title: String,
    @SerializedName("message") val message: String,
    @SerializedName("delayMs") val delayMs: Int?,
    @SerializedName("deepLink") val deepLink: String?,
) {
    /**
     * The empty companion object lets extension functions be declared on
     * LocalPushNotificationDto.Companion.
     */
    companion object
}
