package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Dto for the translation object on the [merchant suggestion banner][MerchantSuggestionBannersDto].
 */
data class MerchantSuggestionBannerTranslationDto(
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("ctaLabel")
    val ctaLabel: String,
)
