/*
 * Enumerates settings menu item actions, and Gson maps each JSON string to its matching constant
 * by SerializedName.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class SettingsMenuItemAction(val value: String) {
    @SerializedName("openUrl")
    OPEN_URL("openUrl"),

    @SerializedName("unknownMenuItemAction")
    UNKNOWN_MENU_ITEM_ACTION("unknownMenuItemAction")
    ;
}
