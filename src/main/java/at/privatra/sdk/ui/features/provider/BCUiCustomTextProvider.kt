/*
 * The host is asked per item and per display language, so it can answer each language differently.
 */
package at.privatra.sdk.ui.features.provider

import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage

/**
 * Set by the host app to replace the older UI's texts; null keeps the built-in text.
 */
interface BCUiCustomTextProvider {
    fun getLocalizedCustomText(item: BCUICustomTextItem, language: BCUiLanguage): String?
}
