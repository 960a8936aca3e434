/*
 * Carries four optional colour values, held as strings, for styling the legal view; Gson maps each
 * field to its camelCase JSON key.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

internal data class LegalThemeDto(
    @SerializedName("viewBackgroundColor")
    val viewBackgroundColor: String?,
    @SerializedName("primaryColor")
    val primaryColor: String?,
    @SerializedName("secondaryColor")
    val secondaryColor: String?,
    @SerializedName("buttonTextColor")
    val buttonTextColor: String?,
)
