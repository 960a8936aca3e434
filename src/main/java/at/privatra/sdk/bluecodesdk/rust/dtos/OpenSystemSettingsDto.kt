/*
 * Gson-mapped wrapper carrying one SystemSettingNavigationType under the JSON key value.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class OpenSystemSettingsDto(
    @SerializedName("value") val value: SystemSettingNavigationType,
)
