/*
 * Holds one language's banner title, description and call-to-action label, which Gson reads from
 * snake_case JSON keys.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

data class MerchantSuggestionBannerTranslation(
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("cta_label")
    val ctaLabel: String
)
