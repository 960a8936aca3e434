/*
 * Holds the UI SDK configuration in a relay and derives settings from it on each read: supported
 * languages, locales applied through the token manager, user agent, loyalty JSON, and values
 * parsed from the current intent URL in urlScheme. Reading config, and the getters built on it,
 * throws until a config has been set. M-commerce data is built only when the URL is a recognised
 * request and the token manager reports a registered SDK.
 */
package at.privatra.sdk.ui.business.settings

import android.content.Context
import android.net.Uri
import androidx.core.os.LocaleListCompat
import at.privatra.sdk.token.BCLanguage
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.BCTutorial
import at.privatra.sdk.ui.business.models.DeviceInfo
import at.privatra.sdk.ui.business.models.MCommerceData
import at.privatra.sdk.ui.business.models.MiniAppData
import at.privatra.sdk.bluecodesdk.public_.models.toBCLanguage
import at.privatra.sdk.ui.utils.coroutines.awaitCallback
import com.jakewharton.rxrelay2.BehaviorRelay

internal class SettingsRepositoryImpl(
    context: Context,
    private val tokenManager: BCTokenManager
) : SettingsRepository {
    companion object {
        const val VAS_REQUEST = "vas-request"
    }

    private val appContext: Context = context
    /**
     * Keeps only the latest accepted config; its value stays null until the first assignment.
     */
    private val configRelay = BehaviorRelay.create<BCUiConfig>()
    override var config: BCUiConfig
        get() = configRelay.value ?: throw Exception("Missing Privatra UI SDK config. Please set config in BCUiSDK.initialize().")
        set(value) {
            configRelay.accept(value)
        }
    override var miniAppId: String? = null
    override var miniAppData: MiniAppData? = null
    /**
     * An empty language list fails just like a missing config, because takeIf turns it into null.
     */
    override val supportedLanguages: List<BCLanguage>
        get() = configRelay.value?.supportedLanguages?.map { it.toBCLanguage() }?.takeIf { it.isNotEmpty() }
            ?: error("Missing Privatra UI SDK config parameter 'supportedLanguages'. Please set config in BCUiSDK.initialize().")
    override val locales: LocaleListCompat
        get() = tokenManager.setLanguages(supportedLanguages)
    override val retailer: String?
        get() = findUrlParameter("retailer", "retailerId")
    override val promoCode: String?
        get() = findUrlParameter("promocode", "code")
    override val lookupData: String?
        get() = findUrlParameter("lookup", "data")
    override val userAgent: String
        get() = configRelay.value?.appScheme?.let {
            DeviceInfo.getUserAgent(appContext, it)
        } ?: error("Missing Privatra UI SDK config parameter 'appScheme'. Please set config in BCUiSDK.initialize().")
    override val loyaltyData: String?
        get() = configRelay.value?.loyaltyData?.toJsonString()
    override val mCommerceData: MCommerceData?
        get() = config.urlScheme?.let { Uri.parse(it) }?.let { uri ->
            val isMcommerceRequest =
                uri.path == "request-barcode" || uri.host == "request-barcode" || uri.host == "payment-request" || uri.host == VAS_REQUEST
            val isLoginCompleted = tokenManager.state == BCSdkState.SDK_REGISTERED
            if (isMcommerceRequest && isLoginCompleted) MCommerceData(uri) else null
        }
    override val isTestEnvironment: Boolean
        get() {
            val env = tokenManager.environment
            return env == BCTokenManager.Environment.STAGING || env == BCTokenManager.Environment.SANDBOX
        }
    override fun clearUrlScheme() {
        // Changes the config object already held by the relay without accepting a new value, so
        // relay subscribers get no new emission.
        config.urlScheme = null
    }
    override suspend fun requestTutorial(): BCTutorial {
        return awaitCallback { tokenManager.requestTutorial(it) }
    }

    private fun findUrlParameter(host: String, parameter: String): String? {
        val uri = config.urlScheme?.let { Uri.parse(it) }
        return if (uri?.host == host) uri.getQueryParameter(parameter) else null
    }
}
