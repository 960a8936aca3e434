/*
 * Enumerates the two overlay types, warning and blocker, each mapped from its lowercase JSON
 * string.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

internal enum class BCTokenDtoOverlayType(val value: String) {
    @SerializedName("warning") WARNING("warning"),
    @SerializedName("blocker") BLOCKER("blocker"),
    ;

    companion object {
        fun byValue(value: String?): BCTokenDtoOverlayType? {
            // Null returns null, and "Blocker" returns BLOCKER because case is ignored; any other
            // string throws.
            return value?.let { entries.first { entry -> entry.value.equals(it, ignoreCase = true) } }
        }
    }
}
