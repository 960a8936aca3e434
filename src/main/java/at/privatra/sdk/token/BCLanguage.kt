/*
 * Supported UI languages, each with its Locale. compareTo compares the enum name to a locale's
 * language code, ignoring case, so DE matches both "de" and "de-AT".
 */
package at.privatra.sdk.token

import java.util.Locale

@Suppress("unused")
enum class BCLanguage(val locale: Locale) {
    EN(Locale.ENGLISH),
    DE(Locale.GERMAN),
    IT(Locale.ITALIAN),
    ;

    fun compareTo(locale: Locale): Boolean {
        return this.name.compareTo(locale.language, ignoreCase = true) == 0
    }

    companion object {

        private val defaultLanguage = EN

        val DEFAULT
            get() = defaultLanguage
    }
}
