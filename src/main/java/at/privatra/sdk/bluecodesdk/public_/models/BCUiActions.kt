/*
 * Kinds of UI action. Each SerializedName matches the constant's value, so Gson and value use the
 * same string.
 */
package at.privatra.sdk.bluecodesdk.public_.models

import com.google.gson.annotations.SerializedName

enum class BCUiActions(val value: String) {
    @SerializedName("click") CLICK("click"),
    @SerializedName("select") SELECT("select"),
    @SerializedName("unknownUiAction") UNKNOWN_UI_ACTION("unknownUiAction");
}
