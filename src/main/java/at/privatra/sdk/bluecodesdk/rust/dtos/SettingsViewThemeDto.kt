/*
 * A settings view theme holding just an optional background color, kept as a string.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class SettingsViewThemeDto(@SerializedName("viewBackgroundColor") val viewBackgroundColor: String?)
