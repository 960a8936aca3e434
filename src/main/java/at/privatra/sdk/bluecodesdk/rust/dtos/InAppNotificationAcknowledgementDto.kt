/*
 * Holds notification ids to acknowledge and turns them into an ordered parameter map.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class InAppNotificationAcknowledgementDto(
    @SerializedName("notificationIds")
    val notificationIds: List<String>
) {
    /**
     * Puts the list under the snake_case key notification_ids; the linked map keeps insertion
     * order.
     */
    fun toParams(): LinkedHashMap<String, Any> = linkedMapOf(
        "notification_ids" to notificationIds,
    )
}
