/*
 * Implements the public SDK facade by routing host settings into injected repositories (settings,
 * user, provider, renderer) and the token manager, and by forwarding UI commands to the main
 * JavaScript bridge when one exists. Instances come from createInstance, which runs initialize: it
 * starts the native bridge, stores the config, sets up the token manager, then launches init
 * telemetry on the IO scope. Setters that write into settingsRepo.config act on the config object
 * assigned in initialize. Calls that need the bridge either log an error or fall back to stored
 * config when no main bridge is ready. Merchant transactions register on the IO scope, open a
 * payment deep link on the main scope, then poll the status.
 */
package at.privatra.sdk.bluecodesdk.business

import android.app.Application
import android.content.Context
import android.content.Intent
import at.privatra.sdk.bluecodesdk.business.extensions.CustomTheme
import at.privatra.sdk.bluecodesdk.business.extensions.DarkMode
import at.privatra.sdk.bluecodesdk.business.extensions.DeepLink
import at.privatra.sdk.bluecodesdk.business.extensions.handleDeepLink
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.renderer.RendererRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import at.privatra.sdk.bluecodesdk.public_.models.BCUiAction
import at.privatra.sdk.bluecodesdk.public_.models.BCUiConfig
import at.privatra.sdk.bluecodesdk.public_.models.BCUiCustomTheme
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEnvironment
import at.privatra.sdk.bluecodesdk.public_.models.toTokenEnvironment
import at.privatra.sdk.bluecodesdk.public_.models.BCUiPinHandlingMode
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRemotePushNotification
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderLayoutType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRendererCustomContentType
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomNfcProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomOnboardingProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLoadingViewProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLocationProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.TelemetryRequestDto
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.EnterPinUseCase
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.LockUseCase
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.SetupPinUseCase
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.bluecodesdk.utils.coroutines.awaitCallback
import at.privatra.sdk.token.BCCustomLegalProvider
import at.privatra.sdk.token.BCMerchantTransactionStatus
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.injection.BCTokenDependencyProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import timber.log.Timber

/**
 * Every dependency below is resolved lazily through Koin's inject, so it is looked up on first
 * access rather than at construction.
 */
class BCUiSdkImpl: BCUiSdk(), KoinComponent {
    private val settingsRepo: SettingsRepository by inject()
    private val userRepo: UserRepository by inject()
    private val providerRepo: ProviderRepository by inject()
    private val rendererRepo: RendererRepository by inject()
    private val tokenManager: BCTokenManager by inject()
    /**
     * Two scopes are kept apart by qualifier: "IO" runs network and telemetry work, "Main" runs
     * the deep link that must happen on the UI side.
     */
    private val ioScope: CoroutineScope by inject(named("IO"))
    private val mainScope: CoroutineScope by inject(named("Main"))
    internal val wrapper: BCWrapper by inject()
    private val appContext: Context by inject()

    internal override fun setRemotePushNotification(remotePushNotification: BCUiRemotePushNotification?) {
        // A null notification is ignored; otherwise it is turned into a deep link and executed at
        // once.
        remotePushNotification?.let { DeepLink.from(it).executeDeepLink() }
    }

    internal override fun setSdkHost(sdkHost: String) {
        settingsRepo.config.sdkHost = sdkHost
    }

    internal override fun setFirebaseToken(token: String?) {
        // A null token returns early, so the token manager is only ever given a non-null value.
        tokenManager.setFirebaseToken(token ?: return)
    }

    internal override fun setUrlScheme(urlScheme: String?) {
        DeepLink.from(urlScheme).executeDeepLink()
    }

    internal override fun setCustomQueryParams(value: String) {
        settingsRepo.customQueryParams = value
    }

    internal override fun setRenderType(type: BCUiRenderType, layoutType: BCUiRenderLayoutType?) {
        rendererRepo.setRenderType(type, layoutType)
    }

    internal override fun setRendererTabConfig(
        isClassicTabEnabled: Boolean,
        isSuggestionTabEnabled: Boolean
    ) {
        rendererRepo.isClassicTabEnabled = isClassicTabEnabled
        rendererRepo.isSuggestionTabEnabled = isSuggestionTabEnabled
    }

    internal override fun setRendererCustomContent(
        customContentType: BCUiRendererCustomContentType,
        content: String
    ) {
        rendererRepo.setRendererCustomContent(customContentType, content)
    }

    internal override fun setCustomTheme(data: BCUiCustomTheme?) {
        CustomTheme.setAndExecute(data)
    }

    internal override fun setDarkModeEnabled(isEnabled: Boolean) {
        DarkMode.setAndExecute(isEnabled)
    }

    internal override fun setCustomLayoutProvider(customLayoutProvider: BCUiCustomLayoutProvider?) {
        providerRepo.customLayoutProvider = customLayoutProvider
    }

    internal override fun setCustomNfcProvider(customNfcProvider: BCUiCustomNfcProvider?) {
        // The NFC provider is only stored when the configured host is exactly "PRIVATRA". For any
        // other host the call is ignored without notice.
        if (settingsRepo.config.sdkHost == "PRIVATRA") {
            providerRepo.customNfcProvider = customNfcProvider
        }
    }

    internal override fun setLoadingViewProvider(loadingViewProvider: BCUiLoadingViewProvider) {
        providerRepo.loadingViewProvider = loadingViewProvider
    }

    internal override fun setCustomOnboardingProvider(customOnboardingProvider: BCUiCustomOnboardingProvider) {
        providerRepo.customOnboardingProvider = customOnboardingProvider
    }

    internal override fun setSettingsProvider(settingsProvider: BCUiSettingsProvider) {
        providerRepo.settingsProvider = settingsProvider
    }

    internal override fun setLocationProvider(locationProvider: BCUiLocationProvider) {
        providerRepo.locationProvider = locationProvider
    }

    internal override fun setPinHandlingMode(pinHandlingMode: BCUiPinHandlingMode) {
        userRepo.pinHandlingMode = pinHandlingMode
    }

    internal override fun setUseBiometrics(useBiometrics: Boolean) {
        userRepo.useBiometrics = useBiometrics
    }

    internal override fun setVibrate(canVibrate: Boolean) {
        userRepo.canVibrate = canVibrate
    }

    internal override fun openSettings() {
        // Nothing is queued for later: without a main bridge the request is dropped after logging.
        DependencyProvider.bridgeEventHandler.getMainBridgeOrNull()?.let {
            NativeJsBridge.requestOpenSettings(it.bridge)
        } ?: Timber.e("Failed to open settings, because bridge is not ready yet.")
    }

    internal override fun setOpenSettingsOnUnlock(value: Boolean) {
        settingsRepo.config.openSettingsOnUnlock = value
    }

    internal override fun setCustomMerchantSuggestionsJSON(json: String?) {
        settingsRepo.config.customMerchantSuggestionsJSON = json
    }

    internal override fun setMerchantSuggestionSchemeJSON(json: String?) {
        // A null json is ignored. With a bridge the scheme goes straight to the JS side; without
        // one it is only stored in the config and is not pushed to a bridge by this method.
        json?.let { json ->
            DependencyProvider.bridgeEventHandler.getMainBridgeOrNull()?.let {
                NativeJsBridge.setMerchantSuggestionDeepLink(it.bridge, json)
            } ?: run {
                settingsRepo.config.merchantSuggestionSchemeJSON = json
            }
        }
    }

    internal override fun setMerchantSuggestionThemeJSON(json: String?) {
        settingsRepo.config.merchantSuggestionThemeJSON = json
    }

    internal override fun setPlaySound(canPlaySound: Boolean) {
        userRepo.canPlaySound = canPlaySound
    }

    internal override fun setDevDebugUrl(url: String?) {
        settingsRepo.devDebugUrl = url
    }

    internal override suspend fun setupPin(pinCode: String?): Boolean {
        // A new use case is resolved from Koin on every call; biometrics as the host set them.
        val setupPinUseCase = get<SetupPinUseCase>()
        // A null pin returns false before the use case runs; the bridge may still be null and is
        // passed along as is.
        return setupPinUseCase(
            bridge = DependencyProvider.bridgeEventHandler.getMainBridgeOrNull(),
            pin = pinCode ?: return false, useBiometrics = userRepo.useBiometrics
        )
    }

    internal override suspend fun unlock(pinCode: String?): Boolean {
        // The pin view mount event is sent before the pin is entered. A null pin still returns
        // false only after this event was dispatched.
        DependencyProvider.bridgeEventHandler.getMainBridgeOrNull()?.let {
            DependencyProvider.bridgeEventHandler.handleEvent(it, BridgeEvent.PinViewDidMount)
        }
        val enterPinUseCase = get<EnterPinUseCase>()
        // The bridge is looked up a second time here rather than reused from the block above.
        return enterPinUseCase(DependencyProvider.bridgeEventHandler.getMainBridgeOrNull(), pinCode ?: return false)
    }

    internal override suspend fun lock(): Boolean {
        val lockUseCase = get<LockUseCase>()
        return lockUseCase(DependencyProvider.bridgeEventHandler.getMainBridgeOrNull())
    }

    internal override fun isSdkUnlocked(): Boolean {
        return tokenManager.isUnlocked
    }

    internal override fun isSdkRegistered(): Boolean {
        // Only SDK_REGISTERED counts; any other state returns false.
        return tokenManager.state == BCSdkState.SDK_REGISTERED
    }

    internal override fun privatraId(): String {
        // Any exception while reading the id is turned into "", so callers cannot tell "no id"
        // apart from a failure.
        return try {
            tokenManager.getPrivaTraID().orEmpty()
        } catch (ex: Exception) {
            ""
        }
    }

    internal override fun navigateToMerchantSuggestions() {
        DependencyProvider.bridgeEventHandler.getMainBridgeOrNull()?.let {
            NativeJsBridge.navigateToMerchantSuggestions(it.bridge)
        } ?: Timber.e("Failed to navigate to merchant suggestions as bridge is not ready yet.")
    }

    internal override fun handleDeepLinkIfNeeded(deepLink: String): Boolean{
        return deepLink.handleDeepLink()
    }

    internal override fun handleNotificationDeepLinkIfAny(intent: Intent): Boolean{
        return intent.handleDeepLink()
    }

    internal override suspend fun requestLoyaltyClaimToken(): String {
        // awaitCallback suspends until the token manager delivers the token through the callback
        // passed as it.
        return awaitCallback {
            tokenManager.requestLoyaltyClaimToken(it)
        }
    }

    internal override suspend fun requestCardRequestToken(): String {
        return awaitCallback {
            tokenManager.requestCardRequestToken(it)
        }
    }

    internal override suspend fun hasOnboardedCards(): Boolean {
        // Without a configured host the result is false and the token manager is not called.
        return settingsRepo.config.sdkHost?.let { host ->
            awaitCallback<Boolean> {
                tokenManager.hasOnboardedCards(host, it)
            }
        } ?: false
    }

    internal override fun initialiseMerchantTransaction(
        appScheme: String,
        url: String,
        body: LinkedHashMap<String, Any>,
        onRegistered: () -> Unit,
        onUpdate: (status: BCMerchantTransactionStatus, signedData: String?) -> Unit,
        onError: (exception: Exception) -> Unit
    ): Deferred<Unit> {
        // The work runs on the IO scope and the Deferred is returned at once. It completes after
        // an APPROVED or FAILED status, or after an exception has been handed to onError, because
        // that exception is caught rather than rethrown.
        return ioScope.async {
            try {
                // The host returns a transaction id used for polling, a token that goes into the
                // deep link, and signed data that is only reported on approval.
                val (paymentTxId, paymentToken, signedData) = requestMerchantTransactionWithHost(url,body)

                // Awaiting the main-scope job makes onRegistered run only after the deep link has
                // been executed.
                mainScope.async {
                    DeepLink.from("$appScheme://payment-request?code=$paymentToken").executeDeepLink()
                }.await()

                onRegistered()

                // Poll the transaction status until it leaves PENDING
                do {
                    // The loop has no attempt limit: it ends only on APPROVED, FAILED, an
                    // exception or cancellation of the scope.
                    val status = fetchMerchantTransactionStatus(url, paymentTxId)
                    when (status) {
                        BCMerchantTransactionStatus.APPROVED -> {
                            onUpdate(BCMerchantTransactionStatus.APPROVED, signedData)
                            return@async
                        }
                        BCMerchantTransactionStatus.FAILED -> {
                            onUpdate(BCMerchantTransactionStatus.FAILED, null)
                            return@async
                        }
                        BCMerchantTransactionStatus.PENDING -> {
                            // Each PENDING result is reported before the 3000 ms wait, so the
                            // caller sees one update per poll; ten pending polls take about 30
                            // seconds.
                            onUpdate(BCMerchantTransactionStatus.PENDING, null)
                            delay(3000)
                        }
                    }
                } while (true)
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    private suspend fun requestMerchantTransactionWithHost(url: String, body: LinkedHashMap<String, Any>): Triple<String, String, String> {
        // A null host is sent to the token manager as an empty string instead of stopping the
        // request.
        val sdkHost = settingsRepo.config.sdkHost ?: ""
        return awaitCallback {
            tokenManager.requestMerchantTransaction(url, body, sdkHost, it)
        }
    }

    private suspend fun fetchMerchantTransactionStatus(url: String, paymentTxId: String): BCMerchantTransactionStatus {
        // Uses the same host fallback as the registration request.
        val sdkHost = settingsRepo.config.sdkHost ?: ""
        return awaitCallback {
            tokenManager.requestMerchantTransactionStatus(url, paymentTxId, sdkHost, it)
        }
    }

    internal override fun reset() {
        // The telemetry is launched without waiting, so tokenManager.reset() below runs at once
        // and may finish before the telemetry is sent.
        ioScope.launch {
            wrapper.sendTelemetryRequest(
                TelemetryRequestDto(
                    "willResetPrivatra",
                    null,
                    "sdk",
                    wrapper.sdkHostConfig.platform,
                    wrapper.sdkHostConfig.sdkVersion
                )
            )
        }
        tokenManager.reset()
    }

    internal override fun executeUiAction(action: BCUiAction) {
        DependencyProvider.bridgeEventHandler.getMainBridgeOrNull()?.let {
            // The action is serialized to JSON before crossing the bridge; without a bridge it is
            // dropped after logging.
            NativeJsBridge.executeUiAction(it.bridge, action.toJson())
        } ?: Timber.e("Failed to execute ui action as bridge is not ready yet.")
    }

    companion object {
        /**
         * Construction and initialization are joined here so callers never receive an instance on
         * which initialize has not run.
         */
        fun createInstance(
            context: Application,
            config: BCUiConfig,
            customLegalProvider: BCCustomLegalProvider?
        ): BCUiSdk {
            val instance = BCUiSdkImpl()
            instance.initialize(context, config, customLegalProvider)
            return instance
        }
    }

    fun initialize(
        context: Application,
        config: BCUiConfig,
        customLegalProvider: BCCustomLegalProvider?
    ) {
        // The native bridge is initialized first, and the config is stored before the token
        // manager is set up, so settingsRepo.config holds this config from here on.
        NativeJsBridge.initialize()
        settingsRepo.config = config
        val sdkHost = config.sdkHost
        val sdkEnv = config.sdkEnvironment
        var customEndpoint: String? = null
        // A custom endpoint from the dev debug config applies only to STAGING with the "PRIVATRA"
        // host. In every other case it stays null.
        if (sdkEnv == BCUiEnvironment.STAGING && sdkHost == "PRIVATRA") {
            customEndpoint = BCUiSdk.devDebugConfig?.get("customEndpoint")
        }
        // This local value hides the injected tokenManager field within initialize and is taken
        // from BCTokenDependencyProvider instead.
        val tokenManager = BCTokenDependencyProvider.tokenManager
        // The UI environment is mapped to the token environment, and the reset callback comes from
        // the wrapper so a token reset can reach the UI layer.
        tokenManager.init(
            context,
            sdkEnv.toTokenEnvironment(),
            wrapper.resetCallback,
            domain = config.domain,
            customEndpoint = customEndpoint,
            appSupportsDarkMode = config.appSupportsDarkMode,
            forceDarkMode = config.forceDarkMode
        )
        // The legal provider may be null and is passed together with the host.
        tokenManager.setCustomLegalProvider(customLegalProvider, sdkHost)
        ioScope.launch {
            // Init telemetry runs in the background with this instance, so initialize returns
            // without waiting for it.
            SendInitTelemetry(this@BCUiSdkImpl)()
        }
        // Dark mode is applied last, after the token manager was given the config's dark mode
        // flags.
        DarkMode.execute()
    }
}
