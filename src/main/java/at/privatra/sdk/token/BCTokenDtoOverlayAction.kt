/*
 * Lists the actions an overlay button can request, each tied to the string that both Gson and
 * byValue match.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

internal enum class BCTokenDtoOverlayAction(val value: String) {
    @SerializedName("hide") HIDE("hide"),
    @SerializedName("onboard") ONBOARD("onboard"),
    @SerializedName("openUrl") OPEN_URL("openUrl"),
    ;

    companion object {
        fun byValue(value: String?): BCTokenDtoOverlayAction? {
            // Matching ignores case, so "OPENURL" yields OPEN_URL; null yields null, and a string
            // that matches no entry makes first throw NoSuchElementException.
            return value?.let { entries.first { entry -> entry.value.equals(it, ignoreCase = true) } }
        }
    }
}
