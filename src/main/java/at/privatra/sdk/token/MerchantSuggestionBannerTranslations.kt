/*
 * Pairs the English and German banner texts, which Gson reads from the en and de JSON keys.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

data class MerchantSuggestionBannerTranslations(
    @SerializedName("en")
    val en: MerchantSuggestionBannerTranslation,
    @SerializedName("de")
    val de: MerchantSuggestionBannerTranslation
)
