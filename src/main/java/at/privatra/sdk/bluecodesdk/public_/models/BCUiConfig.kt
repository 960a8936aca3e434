/*
 * Holds one immutable-by-default bundle of settings passed as a whole, covering host identity,
 * environment, location, notifications, welcome and legal pages, theming, text overrides and
 * merchant suggestion JSON. The class has no behaviour of its own; callers build it once and read
 * its fields. Optional parts use null, while boolean flags carry explicit defaults.
 */
package at.privatra.sdk.bluecodesdk.public_.models

import android.location.Location
import at.privatra.sdk.token.BCDomain

/**
 * Only supportedLanguages lacks a default, so it is the one argument every construction must give.
 * Fields declared var can be reassigned after construction, which also changes equals and hashCode
 * results for that instance.
 */
data class BCUiConfig(
    val appScheme: String? = null,

    val loyaltyData: BCUiLoyaltyData? = null,

    var sdkHost: String? = null,

    val sdkEnvironment: BCUiEnvironment = BCUiEnvironment.PRODUCTION,

    var hostAppUserId: String? = null,

    val forceDefaultLocation: Boolean = false,

    val defaultLocation: Location? = null,

    val sendNotificationOnPaymentSuccess: Boolean = true,

    var urlScheme: String? = null,

    var remotePushNotification: BCUiRemotePushNotification? = null,

    val supportedLanguages: List<BCUiLanguage>,

    val enableWelcomePage: Boolean = true,

    val welcomePageVideo: String? = null,

    val isVideoLooping: Boolean? = null,

    val isVideoAutoPlaying: Boolean? = null,

    val welcomePagePrimaryColor: Int? = null,

    val welcomePageSecondaryColor: Int? = null,

    val appSupportsDarkMode: Boolean = false,

    var forceDarkMode: Boolean = false,

    val enableTransparentBackground: Boolean = false,

    val enableLegalPage: Boolean = true,

    val disableStatusBarColorOverride: Boolean = false,

    var customTheme: BCUiCustomTheme? = null,

    val domain: BCDomain = BCDomain.BCE,

    var openSettingsOnUnlock: Boolean = false,

    val customTextJSON: String? = null,

    val extendedCustomTextJSON: String? = null,

    val legalTheme: BCUiCustomLegalTheme? = null,

    var merchantSuggestionSchemeJSON: String? = null,

    var merchantSuggestionThemeJSON: String? = null,

    var customMerchantSuggestionsJSON: String? = null,

    var enableAutoBrightness: Boolean = true,

    var isSuccessfulResetNotificationEnabled: Boolean = true
) {
}
