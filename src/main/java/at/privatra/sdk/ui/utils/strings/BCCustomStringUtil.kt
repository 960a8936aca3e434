/*
 * Resolves a UI string resource and lets a registered custom text provider replace it when the
 * resource's entry name matches an enum constant. The basic BCUICustomTextItem lookup is tried
 * first. Only when the token manager enables it is the BCUIExtendedCustomTextItem lookup through
 * the extended provider tried. The bundled resource text is the fallback, and every provider call
 * receives one language fixed at companion initialization.
 */
package at.privatra.sdk.ui.utils.strings

import android.content.Context
import at.privatra.sdk.token.injection.BCTokenDependencyProvider
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.provider.BCUICustomTextItem
import at.privatra.sdk.ui.features.provider.BCUIExtendedCustomTextItem
import at.privatra.sdk.ui.features.provider.BCUiCustomTextProvider
import at.privatra.sdk.ui.features.provider.BCUiExtendedCustomTextProvider
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import org.koin.core.component.inject
import java.util.Locale

class BCCustomStringUtil {

    companion object : KoinComponent {

        private val providerRepositoryLazy by inject<ProviderRepository>()
        private val settingsRepositoryLazy by inject<SettingsRepository>()

        /**
         * This runs once. The first stored locale's language is upper-cased with Locale.ROOT, so
         * casing does not depend on the device locale, and it must name a BCUiLanguage constant;
         * "de", for example, is looked up as "DE". An empty list, a null entry or an unknown code
         * falls back to EN.
         */
        private var uiLanguage: BCUiLanguage = try {
            BCUiLanguage.valueOf(settingsRepositoryLazy.locales[0]!!.language.uppercase(Locale.ROOT))
        } catch (e: Exception) {
            BCUiLanguage.EN
        }

        fun getString(context: Context, resourceId: Int): String {
            var string: String = context.getString(resourceId)
            // The entry name, not the numeric id, is matched against the enum constant names.
            val key = context.resources.getResourceEntryName(resourceId)
            val customTextProvider: BCUiCustomTextProvider? = providerRepositoryLazy.customTextProvider

            // first try, if enum value matches key name in BCUICustomTextItem
            var bcUiCustomTextItem: BCUICustomTextItem? = null
            try {
                bcUiCustomTextItem = BCUICustomTextItem.valueOf(key)
            } catch (e: Exception) {
                // no such enum value ... do nothing
            }
            // A key in the basic enum returns here even when the provider is missing or returns
            // null, so it never reaches the extended lookup.
            if (bcUiCustomTextItem != null) {
                customTextProvider?.getLocalizedCustomText(bcUiCustomTextItem, uiLanguage)?.let {
                    string = it
                }
                return string
            }

            // second try, if enum value matches key name in BCUIExtendedCustomTextItem
            val extendedCustomTextProvider: BCUiExtendedCustomTextProvider? =
                providerRepositoryLazy.extendedCustomTextProvider
            var extendedEnabled = false
            try {
                extendedEnabled = BCTokenDependencyProvider.tokenManager.isEnableExtendedCustomTextProvider()
            } catch (e: Exception) {
                // extended texts stay disabled
            }
            // The extended lookup needs both the enabled flag and a registered extended provider;
            // otherwise the resource text is kept.
            if (extendedEnabled && extendedCustomTextProvider != null) {
                var extendedCustomTextItem: BCUIExtendedCustomTextItem? = null
                try {
                    extendedCustomTextItem = BCUIExtendedCustomTextItem.valueOf(key)
                } catch (e: Exception) {
                    // no such enum value ... do nothing
                }
                if (extendedCustomTextItem != null) {
                    extendedCustomTextProvider.getLocalizedExtendedCustomText(extendedCustomTextItem, uiLanguage)?.let {
                        string = it
                    }
                }
            }
            // This is the resource text unless the extended provider supplied a non-null
            // replacement.
            return string
        }
    }
}
