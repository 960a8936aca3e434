/*
 * Holds the SDK's settings in memory and derives values from the UI config, the token manager and
 * the stored URL scheme. The config lives in a nullable state flow: the config property throws
 * until it is set, while several derived getters read the flow directly and return a fallback or
 * throw their own error. Values such as lookupData, retailer, promoCode and mCommerceData are
 * parsed from urlScheme on every access. The two resume flags push each new value to the native JS
 * bridge as they are set.
 */
package at.privatra.sdk.bluecodesdk.business.settings

import android.content.Context

import androidx.core.net.toUri
import androidx.core.os.LocaleListCompat

import at.privatra.sdk.bluecodesdk.business.models.DeviceInfo
import at.privatra.sdk.bluecodesdk.business.models.MCommerceData
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.public_.models.BCUiConfig
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.bluecodesdk.public_.models.toBCLanguage
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.utils.coroutines.awaitCallback
import at.privatra.sdk.token.BCDarkMode
import at.privatra.sdk.token.BCLanguage
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.BCTutorial

import kotlinx.coroutines.flow.MutableStateFlow

import timber.log.Timber

internal class SettingsRepositoryImpl(
    private val appContext: Context,
    private val tokenManager: BCTokenManager,
) : SettingsRepository {
    companion object {
        const val REQUEST_PAYMENT = "payment-request"
        const val VAS_REQUEST = "vas-request"
    }

    /**
     * Null until the config is first set; reads through config throw until then.
     */
    private val _config = MutableStateFlow<BCUiConfig?>(null)
    override var config: BCUiConfig
        get() = _config.value
            ?: throw Exception("Missing Privatra UI SDK config. Please set config in BCUiSDK.initialize().")
        set(value) {
            _config.value = value
            // Only a non-null urlScheme is copied, so setting a config without one keeps the
            // previous urlScheme.
            value.urlScheme?.let<String, Unit> { urlScheme = it }
        }

    override var currentCardIndex: String = ""

    override fun clearMerchantSuggestionScheme() {
        config.merchantSuggestionSchemeJSON = null
    }

    override fun clearRemotePushNotification() {
        config.remotePushNotification = null
    }

    /**
     * Clears both copies, since the config setter copies config.urlScheme into urlScheme; this
     * throws if no config was set.
     */
    override fun clearUrlScheme() {
        urlScheme = null
        config.urlScheme = null
    }

    override var allowResumeMiniApp: Boolean = false
        set(value) {
            field = value
            // The field is updated first, so a failed bridge call is only logged and the local
            // value still changes.
            try {
                NativeJsBridge.setResumeMiniApp(
                    bridge = DependencyProvider.bridgeEventHandler.mainBridge.bridge,
                    value = value
                )
            } catch (e: Exception) {
                Timber.e(e, "Failed to send resume mini app state to NativeJsBridge.")
            }
        }
    override var allowResumeOnboarding: Boolean = false
        set(value) {
            field = value
            try {
                NativeJsBridge.setResumeOnboarding(
                    bridge = DependencyProvider.bridgeEventHandler.mainBridge.bridge,
                    value = value
                )
            } catch (e: Exception) {
                Timber.e(e, "Failed to send resume onboarding state to NativeJsBridge.")
            }
        }
    override var showTutorial: Boolean = false

    /**
     * Blank strings read back as null.
     */
    override var devDebugUrl: String? = null
        get() = field?.takeIf { it.isNotBlank() }

    override var settingsDeepLink: String? = null

    override var customQueryParams: String? = null

    override var forcedCountryCode: String? = null

    override val currentLanguage: BCUiLanguage
        get() = try {
            // Takes the first locale's language code in upper case, so "de" becomes "DE"; an empty
            // locale list uses BCLanguage.DEFAULT's name. A code with no BCUiLanguage entry, or an
            // error thrown by locales, falls back to EN.
            BCUiLanguage.valueOf(
                locales.get(0)?.language?.uppercase() ?: BCLanguage.DEFAULT.name
            )
        } catch (e: Exception) {
            BCUiLanguage.EN
        }

    override var miniAppId: String? = null

    override var urlScheme: String? = null

    /**
     * Each read calls tokenManager.setLanguages with the supported languages and returns its
     * result, so it throws when supportedLanguages is missing or empty.
     */
    override val locales: LocaleListCompat
        get() = tokenManager.setLanguages(supportedLanguages)

    override val lookupData: String?
        get() {
            return urlScheme?.toUri()?.takeIf { it.host == "lookup" }?.getQueryParameter("data")
        }

    override val loyaltyData: String?
        get() = _config.value?.loyaltyData?.toJsonString()

    override val mCommerceData: MCommerceData?
        get() {
            val urlScheme = urlScheme?.toUri()
            // Needs a request-barcode path or host, or a payment or VAS request host, together
            // with a registered SDK; otherwise the result is null.
            return if (urlScheme != null
                && (urlScheme.path == "request-barcode"
                            || urlScheme.host == "request-barcode"
                            || urlScheme.host == REQUEST_PAYMENT
                            || urlScheme.host == VAS_REQUEST
                            )
                && tokenManager.state == BCSdkState.SDK_REGISTERED
            ) MCommerceData(urlScheme) else null
        }

    override val retailer: String?
        get() = urlScheme?.toUri()?.takeIf { it.host == "retailer" }?.getQueryParameter("retailerId")

    override val promoCode: String?
        get() {
            return urlScheme?.toUri()?.takeIf { it.host == "promocode" }?.getQueryParameter("code")
        }

    override val supportedLanguages: List<BCLanguage>
        get() {
            // An empty list is treated the same as a missing config.
            val supportedLanguages = _config.value?.supportedLanguages?.takeIf { it.isNotEmpty() }
                ?: throw IllegalStateException("Missing Privatra UI SDK config parameter 'supportedLanguages'. Please set config in BCUiSDK.initialize().")
            return supportedLanguages.map { it.toBCLanguage() }
        }

    override val isDarkMode: Boolean
        get() = _config.value?.let {
            // Prefers the current activity as context and falls back to the application context;
            // without a config the result is false.
            val baseContext = DependencyProvider.activity?.get() ?: appContext
            BCDarkMode.isDarkMode(baseContext, it.appSupportsDarkMode, it.forceDarkMode)
        } ?: false

    override val userAgent: String
        get() {
            val appScheme = _config.value?.appScheme
                ?: throw IllegalStateException("Missing Privatra UI SDK config parameter 'appScheme'. Please set config in BCUiSDK.initialize().")

            return DeviceInfo.getUserAgent(appContext, appScheme)
        }

    /**
     * STAGING and SANDBOX count as test environments; any other environment does not.
     */
    override val isTestEnvironment: Boolean
        get() = tokenManager.environment.let {
            it == BCTokenManager.Environment.STAGING
                    || it == BCTokenManager.Environment.SANDBOX
        }

    override suspend fun requestTutorial(): BCTutorial =
        awaitCallback { tokenManager.requestTutorial(it) }
}
