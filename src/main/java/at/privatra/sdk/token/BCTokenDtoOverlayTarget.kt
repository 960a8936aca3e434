/*
 * Enumerates the three overlay button targets, each keeping its exact JSON string as value for
 * both Gson and byValue.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

internal enum class BCTokenDtoOverlayTarget(val value: String) {
    @SerializedName("externalBrowser") EXTERNAL_BROWSER("externalBrowser"),
    @SerializedName("internalBrowser") INTERNAL_BROWSER("internalBrowser"),
    @SerializedName("deepLink") DEEP_LINK("deepLink"),
    ;

    companion object {
        fun byValue(value: String?): BCTokenDtoOverlayTarget? {
            // Matching ignores case, so "DEEPLINK" returns DEEP_LINK, while "browser" matches
            // nothing and throws NoSuchElementException; null returns null.
            return value?.let { entries.first { entry -> entry.value.equals(it, ignoreCase = true) } }
        }
    }
}
