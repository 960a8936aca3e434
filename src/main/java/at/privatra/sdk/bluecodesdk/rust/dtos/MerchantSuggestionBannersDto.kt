package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Dto for the [merchant suggestion banner][MerchantSuggestionBannersDto].
 * This is the most outer class.
 */
data class MerchantSuggestionBannersDto(
    @SerializedName("data")
    val data: List<MerchantSuggestionBannerDto>
)
