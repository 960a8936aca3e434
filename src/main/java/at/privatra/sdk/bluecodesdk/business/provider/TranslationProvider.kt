/*
 * Exposes the translation set for the active language, or null.
 */
package at.privatra.sdk.bluecodesdk.business.provider

import at.privatra.sdk.bluecodesdk.rust.dtos.NativeTranslationDto

internal interface TranslationProvider {
    val translation: NativeTranslationDto?
}
