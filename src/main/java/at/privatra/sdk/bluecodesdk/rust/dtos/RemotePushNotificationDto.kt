/*
 * Gson-serializable push notification holding a type string and an optional value.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class RemotePushNotificationDto(
    @SerializedName("notificationType")
    val notificationType: String,

    @SerializedName("value")
    val value: String? = null
) {

    companion object {
        /**
         * Builds the notification that navigates to the bank-accounts settings, with no value.
         */
        fun createToSettingsBankAccounts(): RemotePushNotificationDto =
            RemotePushNotificationDto("settingsNavigateToBankAccounts", null)
    }
}
