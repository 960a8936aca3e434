package at.privatra.sdk.ui.business.settings

import android.location.Location
import android.net.Uri
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEnvironment
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLoyaltyData

/**
 * Privatra UI SDK configuration.
 */
data class BCUiConfig(
    /**
     * User-agent for all network communications, e.g "MyStore/1.0.0 (myStore; build:3; iOS 12.0.0)".
     */
    val appScheme: String? = null,
    /**
     * Information about a users existing loyalty card which they would want to redeem. Null if no card is present.
     */
    val loyaltyData: BCUiLoyaltyData? = null,
    /**
     * Privatra backend host.
     */
    var sdkHost: String? = null,
    /**
     * SDK environment, [BCUiEnvironment.PRODUCTION] by default.
     */
    val sdkEnvironment: BCUiEnvironment = BCUiEnvironment.PRODUCTION,
    /**
     * Host application's user id to which the SDK user is to be merged to.
     */
    var hostAppUserId: String? = null,
    /**
     * Disables current location fetching and uses default location.
     */
    val forceDefaultLocation: Boolean = false,
    /**
     * Location that is used instead of the GPS location.
     */
    val defaultLocation: Location? = null,
    /**
     * Whether the notifications about payment success should be displayed.
     */
    val sendNotificationOnPaymentSuccess: Boolean = true,
    /**
     * The current intent url to control specific actions inside SDK.
     */
    var urlScheme: String? = null,
    /**
     * List of languages that should be supported by the SDK.
     */
    val supportedLanguages: List<BCUiLanguage>,
    /**
     *  To show the welcome page with onboarding video.
     */
    val enableWelcomePage: Boolean = true,
    /**
     *  Welcome page onboarding video url.
     */
    val welcomePageVideo: Uri? = null,
    /**
     *  Welcome page primary color.
     */
    val welcomePagePrimaryColor: Int? = null,
    /**
     * Welcome page secondary color.
     */
    val welcomePageSecondaryColor: Int? = null,
    /**
     * Whether the host app supports dark mode.
     */
    val appSupportsDarkMode: Boolean = false,
    /**
     * Enables the transparent background for SDK screens.
     */
    val enableTransparentBackground: Boolean = false,
    /**
     * Shows legal links for "Data privacy".
     */
    val enableLegalPage: Boolean = true,
    /**
     * Whether the host app allows screenshots of SDK screens.
     */
    val appAllowsScreenshots: Boolean = false
)
