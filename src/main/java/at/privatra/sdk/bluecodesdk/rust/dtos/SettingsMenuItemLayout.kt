/*
 * Lists menu item layouts, and balance is the only JSON value mapped.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class SettingsMenuItemLayout(val value: String) {
    @SerializedName("balance")
    BALANCE("balance")
    ;
}
