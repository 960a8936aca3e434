package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * [data class][MerchantSuggestionBannerDto] representing a
 * [merchant suggestion banner][MerchantSuggestionBannersDto] transferable between rust and kotlin.
 */
 data class MerchantSuggestionBannerDto(
    @SerializedName("id")
    val id: String?,
    @SerializedName("backgroundColor")
    val backgroundColor: String?,
    @SerializedName("titleFontColor")
    val titleFontColor: String?,
    @SerializedName("descriptionFontColor")
    val descriptionFontColor: String?,
    @SerializedName("backgroundImageBase64")
    var backgroundImageBase64: String?,
    @SerializedName("ctaAction")
    var ctaAction: String?,
    @SerializedName("ctaUrl")
    val ctaUrl: String?,
    @SerializedName("translations")
    val translations: MerchantSuggestionBannerTranslationsDto,
)
