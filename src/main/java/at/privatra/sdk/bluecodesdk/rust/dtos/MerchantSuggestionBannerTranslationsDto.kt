package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Dto for the translations on the [merchant suggestion banner][MerchantSuggestionBannersDto].
 */
data class MerchantSuggestionBannerTranslationsDto(
    @SerializedName("en")
    val en: MerchantSuggestionBannerTranslationDto,
    @SerializedName("de")
    val de: MerchantSuggestionBannerTranslationDto,
)
