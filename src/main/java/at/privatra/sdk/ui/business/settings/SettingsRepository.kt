/*
 * Declares the older UI's settings. config, miniAppId and miniAppData are writable by callers, and
 * the rest are read-only values the implementation derives. Besides those setters, clearUrlScheme
 * is the one operation that changes state. requestTutorial suspends, so it must be called from a
 * coroutine.
 */
package at.privatra.sdk.ui.business.settings

import androidx.core.os.LocaleListCompat
import at.privatra.sdk.token.BCLanguage
import at.privatra.sdk.token.BCTutorial
import at.privatra.sdk.ui.business.models.MCommerceData
import at.privatra.sdk.ui.business.models.MiniAppData

/**
 * The older UI's settings: the config the host app set, and what is read from it and from the
 * URL the app was opened with.
 */
internal interface SettingsRepository {
    var config: BCUiConfig
    var miniAppId: String?
    var miniAppData: MiniAppData?
    val supportedLanguages: List<BCLanguage>
    val locales: LocaleListCompat
    val retailer: String?
    val promoCode: String?
    val lookupData: String?
    val userAgent: String
    val loyaltyData: String?
    val mCommerceData: MCommerceData?
    val isTestEnvironment: Boolean

    fun clearUrlScheme()

    suspend fun requestTutorial(): BCTutorial
}
