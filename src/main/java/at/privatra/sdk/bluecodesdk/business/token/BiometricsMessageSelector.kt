/*
 * Function object that returns a NativeTranslationDto's biometricsPromptMessage, which may be
 * null.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.bluecodesdk.rust.dtos.NativeTranslationDto

internal object BiometricsMessageSelector : (NativeTranslationDto) -> String? {
    override fun invoke(dto: NativeTranslationDto): String? = dto.biometricsPromptMessage
}
