/*
 * Returns German translations when the current language is DE and English for any other language.
 */
package at.privatra.sdk.bluecodesdk.business.provider

import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.bluecodesdk.rust.dtos.NativeTranslationDto
import at.privatra.sdk.bluecodesdk.rust.dtos.NativeUiTranslationProviderDto

internal class TranslationProviderImpl(private val dto : NativeUiTranslationProviderDto, private val settingsRepository: SettingsRepository) : TranslationProvider {

    /**
     * This is a getter, so a language switch takes effect at the next read.
     */
    override val translation: NativeTranslationDto? get() {
        return when (settingsRepository.currentLanguage){
            BCUiLanguage.DE -> dto.de
            else -> dto.en
        }
    }
}
