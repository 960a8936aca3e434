/*
 * Works like the basic custom text provider, but for the entries of BCUIExtendedCustomTextItem,
 * again asked per item and language.
 */
package at.privatra.sdk.ui.features.provider

import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage

/**
 * Set by the host app to replace further texts, used when the token engine enables it; null keeps
 * the built-in text.
 */
interface BCUiExtendedCustomTextProvider {
    fun getLocalizedExtendedCustomText(item: BCUIExtendedCustomTextItem, language: BCUiLanguage): String?
}
