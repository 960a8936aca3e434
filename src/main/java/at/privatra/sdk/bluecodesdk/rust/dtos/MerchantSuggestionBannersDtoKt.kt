@file:JvmName("MerchantSuggestionBannersDtoKt")

package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.token.BCMerchantSuggestionBanners
import at.privatra.sdk.token.MerchantSuggestionBanner

/**
 * Converts a [BCMerchantSuggestionBanners] instance in a corresponding
 * [MerchantSuggestionBannersDto] instance.
 * 
 * The resulting instance can be transferred to rust.
 *
 * @return Transferable instance as [MerchantSuggestionBannersDto].
 */
fun BCMerchantSuggestionBanners.toDto() = MerchantSuggestionBannersDto(
    data = this.data.map { banner: MerchantSuggestionBanner ->
        MerchantSuggestionBannerDto(
            id = banner.id,
            ctaAction = banner.ctaAction,
            ctaUrl = banner.ctaUrl,
            backgroundColor = banner.backgroundColor,
            backgroundImageBase64 = banner.backgroundImageBase64,
            titleFontColor = banner.titleFontColor,
            descriptionFontColor = banner.descriptionFontColor,
            translations = MerchantSuggestionBannerTranslationsDto(
                en = MerchantSuggestionBannerTranslationDto(
                    title = banner.translations.en.title,
                    description = banner.translations.en.description,
                    ctaLabel = banner.translations.en.ctaLabel,
                ),
                de = MerchantSuggestionBannerTranslationDto(
                    title = banner.translations.de.title,
                    description = banner.translations.de.description,
                    ctaLabel = banner.translations.de.ctaLabel,
                )
            ),
        )
    }
)
