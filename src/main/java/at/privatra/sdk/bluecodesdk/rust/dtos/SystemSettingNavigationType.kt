/*
 * Names system settings destinations; JSON carries the serialized strings, not the Kotlin constant
 * names.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class SystemSettingNavigationType {
    @SerializedName("location")
    LOCATION,

    @SerializedName("unknownSystemSettingNavigationType")
    UNKNOWN_SYSTEM_SETTING_NAVIGATION_TYPE,
}
