/*
 * Picks the UI language from the device's preferred locales, limited to the available languages.
 * getCurrentLocaleList filters the default locale list down to supported entries and falls back to
 * EN or the first available language. getCurrentLanguage then matches the first entry of that
 * list. Both need a non-empty availableLanguages, because first() throws on an empty list.
 */
@file:JvmName("BCLanguageKt")

package at.privatra.sdk.token

import androidx.core.os.LocaleListCompat
import java.util.Locale

internal fun getCurrentLanguage(availableLanguages: List<BCLanguage>): BCLanguage {
    val currentLocaleList = getCurrentLocaleList(availableLanguages)
    // Only the first (preferred) locale decides the language.
    return availableLanguages.firstOrNull { language ->
        language.compareTo(currentLocaleList.get(0) ?: BCLanguage.DEFAULT.locale)
    } ?: availableLanguages.firstOrNull { language ->
        language == BCLanguage.EN
    } ?: availableLanguages.first()
}

internal fun getCurrentLocaleList(availableLanguages: List<BCLanguage>): LocaleListCompat {
    val localeList = mutableListOf<Locale>()
    val defaultLocales = LocaleListCompat.getDefault()

    for (i in 0 until defaultLocales.size()) {
        // Fall back to the default language's locale if no locale is returned.
        val locale = defaultLocales.get(i) ?: BCLanguage.DEFAULT.locale
        // Example: a device list [fr-FR, de-AT] with available languages [EN, DE] keeps only
        // de-AT, so DE is chosen.
        if (availableLanguages.any { language -> language.compareTo(locale) }) {
            localeList.add(locale)
        }
    }

    if (localeList.isEmpty()) {
        val language = availableLanguages.firstOrNull { bclanguage -> bclanguage == BCLanguage.EN } ?: availableLanguages.first()
        localeList.add(language.locale)
    }

    return LocaleListCompat.create(*localeList.toTypedArray())
}
