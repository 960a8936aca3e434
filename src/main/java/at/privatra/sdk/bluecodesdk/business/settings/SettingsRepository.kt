/*
 * Declares the SDK settings state: the UI config, language and appearance values, data read from
 * the incoming URL scheme, resume flags and a suspending tutorial request.
 */
package at.privatra.sdk.bluecodesdk.business.settings

import androidx.core.os.LocaleListCompat

import at.privatra.sdk.bluecodesdk.business.models.MCommerceData
import at.privatra.sdk.bluecodesdk.public_.models.BCUiConfig
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.token.BCLanguage
import at.privatra.sdk.token.BCTutorial

interface SettingsRepository {
    var config: BCUiConfig
    val locales: LocaleListCompat
    val isDarkMode: Boolean
    val isTestEnvironment: Boolean

    var miniAppId: String?
    var urlScheme: String?

    val currentLanguage: BCUiLanguage

    /**
     * In the implementation these read-only values are computed on each access, from urlScheme or
     * the config.
     */
    val lookupData: String?
    val mCommerceData: MCommerceData?
    val retailer: String?
    val promoCode: String?
    val loyaltyData: String?
    val supportedLanguages: List<BCLanguage>
    val userAgent: String

    var devDebugUrl: String?
    var showTutorial: Boolean
    var allowResumeMiniApp: Boolean
    var allowResumeOnboarding: Boolean

    var currentCardIndex: String

    /**
     * In the implementation these set fields of config to null, so they throw if config was never
     * set.
     */
    fun clearMerchantSuggestionScheme()
    fun clearRemotePushNotification()
    fun clearUrlScheme()

    var customQueryParams: String?

    var forcedCountryCode: String?

    var settingsDeepLink: String?

    suspend fun requestTutorial(): BCTutorial
}
