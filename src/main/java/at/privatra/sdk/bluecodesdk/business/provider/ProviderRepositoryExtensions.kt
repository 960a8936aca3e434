/*
 * Picks one translated string through a selector and falls back to an empty string whenever the
 * provider, the translation or the selected value is null.
 */
@file:JvmName("ProviderRepositoryKt")

package at.privatra.sdk.bluecodesdk.business.provider

import at.privatra.sdk.bluecodesdk.rust.dtos.NativeTranslationDto

internal fun ProviderRepository.getString(block: (NativeTranslationDto) -> String?): String {
    return translationProvider?.translation?.let(block) ?: ""
}
