// Stand-in for the Lingver library (not served by the registries in use): keeps the app locale in a store and applies
// it to the given context's resources; written from LocaleProvider's calls only.
package at.privatra.sdk.bluecodesdk.libraries.com.yariksoffice.lingver

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import at.privatra.sdk.bluecodesdk.libraries.com.yariksoffice.lingver.store.LingverInMemoryLocaleStore
import at.privatra.sdk.bluecodesdk.libraries.com.yariksoffice.lingver.store.LingverLocaleStore
import java.util.Locale

class Lingver private constructor(private val store: LingverLocaleStore, private val systemLocale: Locale) {

    fun setLocale(context: Context, locale: Locale) {
        store.setFollowSystemLocale(false)
        store.persistLocale(locale)
        apply(context, locale)
    }

    fun setFollowSystemLocale(context: Context) {
        store.setFollowSystemLocale(true)
        apply(context, systemLocale)
    }

    @Suppress("DEPRECATION")
    private fun apply(context: Context, locale: Locale) {
        Locale.setDefault(locale)
        listOf(context.resources, context.applicationContext.resources).forEach { res ->
            val config = Configuration(res.configuration)
            config.setLocale(locale)
            res.updateConfiguration(config, res.displayMetrics)
        }
    }

    companion object {
        private var instance: Lingver? = null

        fun getInstance(): Lingver = instance ?: throw IllegalStateException("Lingver is not initialised")

        /**
         * Always applies defaultLocale, keeps it only in memory and reads the system locale once.
         * Lingver's init applies a locale stored in shared preferences from earlier runs and
         * follows later system changes.
         */
        fun init(application: Application, defaultLocale: Locale): Lingver {
            check(instance == null) { "Lingver is already initialised" }
            val system = Resources.getSystem().configuration.locales[0]
            val store = LingverInMemoryLocaleStore().apply { persistLocale(defaultLocale) }
            return Lingver(store, system).also {
                instance = it
                it.setLocale(application, defaultLocale)
            }
        }
    }
}
