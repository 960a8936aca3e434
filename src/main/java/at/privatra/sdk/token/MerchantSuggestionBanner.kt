/*
 * Describes one suggestion banner for Gson. SerializedName on the backing fields maps the
 * snake_case JSON keys to these properties. The background image and the action are var, so they
 * can be replaced after parsing.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

data class MerchantSuggestionBanner(
    @field:SerializedName("id") val id: String?,
    @field:SerializedName("background_color") val backgroundColor: String?,
    @field:SerializedName("title_font_color") val titleFontColor: String?,
    @field:SerializedName("description_font_color") val descriptionFontColor: String?,
    @field:SerializedName("background_image_base64") var backgroundImageBase64: String?,
    @field:SerializedName("cta_action") var ctaAction: String?,
    @field:SerializedName("cta_url") val ctaUrl: String?,
    @field:SerializedName("translations") val translations: MerchantSuggestionBannerTranslations
)
