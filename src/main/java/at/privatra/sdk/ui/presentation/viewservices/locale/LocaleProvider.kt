/*
 * Sets the app-wide locale once from the settings repository, starting Lingver on the first call
 * and only switching its locale on later ones.
 */
package at.privatra.sdk.ui.presentation.viewservices.locale

import android.app.Application
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.libraries.com.yariksoffice.lingver.Lingver
import at.privatra.sdk.token.BCLanguage
import at.privatra.sdk.ui.business.settings.SettingsRepository
import org.koin.core.component.inject

/**
 * Applies the first locale of the older UI's config app-wide (or the default language).
 */
internal object LocaleProvider : KoinComponent {
    /**
     * Resolved lazily through Koin on first use, so Koin must be running before initialize is
     * called.
     */
    private val settingsRepository: SettingsRepository by inject()

    fun initialize(context: Application) {
        // A null first entry falls back to BCLanguage.DEFAULT's locale.
        val locale = settingsRepository.locales[0] ?: BCLanguage.DEFAULT.locale
        // getInstance throws IllegalStateException until Lingver.init has run, so the catch branch
        // is what starts Lingver the first time.
        try {
            Lingver.getInstance().setLocale(context, locale)
        } catch (e: IllegalStateException) {
            Lingver.init(context, locale)
        }
    }
}
