/*
 * Country codes whose lowercase strings Gson and firstOrNull both map to entries.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class CountryCode(
    val value: String,
) {
    @SerializedName("at")
    AT("at"),

    @SerializedName("de")
    DE("de"),

    @SerializedName("it")
    IT("it"),

    @SerializedName("eu")
    EU("eu"),

    @SerializedName("ng")
    NG("ng");

    companion object {
        fun firstOrNull(value: String): CountryCode? {
            // Exact, case-sensitive match; unknown or uppercase input gives null.
            return entries.firstOrNull { it.value == value }
        }
    }
}
