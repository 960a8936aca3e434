package at.privatra.sdk.bluecodesdk.public_

import android.app.Application
import android.content.Intent
import at.privatra.sdk.bluecodesdk.business.BCUiSdkImpl
import at.privatra.sdk.bluecodesdk.public_.models.BCUiAction
import at.privatra.sdk.bluecodesdk.public_.models.BCUiConfig
import at.privatra.sdk.bluecodesdk.public_.models.BCUiCustomTheme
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
import at.privatra.sdk.bluecodesdk.utils.timber.TimberDebugTree
import at.privatra.sdk.token.BCCustomLegalProvider
import at.privatra.sdk.token.BCMerchantTransactionStatus
import kotlinx.coroutines.Deferred
import timber.log.Timber

/**
 * BCUiSdk - Privatra
 *
 * Entry point of the SDK. The companion functions delegate every call to the
 * instance created by [initialize].
 */
abstract class BCUiSdk {
    companion object {
        /**
         * Calling any delegating function before initialize throws
         * UninitializedPropertyAccessException, because this property has no value until then. No
         * function here checks for that first.
         */
        private lateinit var instance: BCUiSdk

        /** Additional debug configuration settings. */
        internal var devDebugConfig: Map<String, String>? = null

        /**
         * This runs once, on the first access to the companion, so the debug tree is planted a
         * single time per class load. Calling initialize again does not plant a second tree.
         */
        init {
            Timber.plant(TimberDebugTree())
        }

        // ----------------------------------------------------------------------------------------
        // region BUSINESS LOGIC

        /**
         * Initializes the SDK.
         *
         * @param [context] Application context of your application.
         * @param [config] Complete set of configurable SDK options.
         * @param [customLegalProvider] Optional [BCCustomLegalProvider] to provide custom legal
         *  terms and privacy policy content.
         */
        fun initialize(context: Application, config: BCUiConfig, customLegalProvider: BCCustomLegalProvider? = null) {
            // Each call replaces the stored reference, so every later delegating call goes to the
            // newest instance. Setters called before this line went to whatever instance was
            // stored then, or threw if none was.
            instance = BCUiSdkImpl.createInstance(context, config, customLegalProvider)
        }

        /**
         * Checks if the SDK has been registered (= set up) by the user.
         *
         * @return *true* if the SDK has been set up by the user
         */
        fun isSdkRegistered(): Boolean {
            return instance.isSdkRegistered()
        }

        /**
         * Checks if the SDK is unlocked.
         *
         * @return *true* if the SDK is unlocked.
         */
        fun isSdkUnlocked(): Boolean {
            return instance.isSdkUnlocked()
        }

        /**
         * Checks whether the user has onboarded cards.
         */
        suspend fun hasOnboardedCards(): Boolean {
            // The suspend functions below must be called from a coroutine. They return whatever
            // the implementation returns and add no handling of their own.
            return instance.hasOnboardedCards()
        }

        /**
         * Locks the SDK.
         */
        suspend fun lock(): Boolean {
            return instance.lock()
        }

        /**
         * Unlocks the SDK with the given [pinCode].
         */
        suspend fun unlock(pinCode: String?): Boolean {
            // A null pinCode is passed on unchanged. How it is handled is up to the instance.
            return instance.unlock(pinCode)
        }

        /**
         * Requests a card request token which is returned asynchronously.
         */
        suspend fun requestCardRequestToken(): String {
            return instance.requestCardRequestToken()
        }

        /**
         * Requests a loyalty claim token which is returned asynchronously.
         */
        suspend fun requestLoyaltyClaimToken(): String {
            return instance.requestLoyaltyClaimToken()
        }

        /**
         * Inject your location provider into the SDK.
         */
        fun setLocationProvider(locationProvider: BCUiLocationProvider) {
            instance.setLocationProvider(locationProvider)
        }

        /**
         * Sets the given JSON as merchant suggestions.
         */
        fun setCustomMerchantSuggestionsJSON(json: String?) {
            instance.setCustomMerchantSuggestionsJSON(json)
        }

        /**
         * Sets the theme JSON of the merchant suggestions.
         */
        fun setMerchantSuggestionThemeJSON(json: String?) {
            instance.setMerchantSuggestionThemeJSON(json)
        }

        /**
         * Sets the scheme JSON of the merchant suggestions.
         */
        fun setMerchantSuggestionSchemeJSON(json: String?) {
            instance.setMerchantSuggestionSchemeJSON(json)
        }

        /**
         * Sets the given firebase token used for push notifications.
         */
        fun setFirebaseToken(token: String?) {
            instance.setFirebaseToken(token)
        }

        /**
         * Inject a provider which provides information about user-specific settings.
         */
        fun setSettingsProvider(settingsProvider: BCUiSettingsProvider) {
            instance.setSettingsProvider(settingsProvider)
        }

        /**
         * Specify the url scheme used to redirect back to the client app.
         */
        fun setUrlScheme(urlScheme: String?) {
            instance.setUrlScheme(urlScheme)
        }

        /**
         * Sets the Privatra SDK PIN mode with a [BCUiPinHandlingMode] parameter.
         */
        fun setPinHandlingMode(pinHandlingMode: BCUiPinHandlingMode) {
            instance.setPinHandlingMode(pinHandlingMode)
        }

        /**
         * Sets whether the settings are opened on unlock.
         */
        fun setOpenSettingsOnUnlock(value: Boolean) {
            instance.setOpenSettingsOnUnlock(value)
        }

        /**
         * Inject a provider which provides information about the loading view.
         */
        fun setLoadingViewProvider(loadingViewProvider: BCUiLoadingViewProvider) {
            instance.setLoadingViewProvider(loadingViewProvider)
        }

        /**
         * Inject a provider which provides information about the custom layout.
         */
        fun setCustomLayoutProvider(customLayoutProvider: BCUiCustomLayoutProvider?) {
            // Null is accepted here and forwarded, unlike setLoadingViewProvider and
            // setSettingsProvider, which take only non-null providers.
            instance.setCustomLayoutProvider(customLayoutProvider)
        }

        /**
         * Inject a provider which provides information about the Custom NFC mode.
         */
        fun setCustomNfcProvider(customNfcProvider: BCUiCustomNfcProvider?) {
            // Null is forwarded as it is, like the custom layout provider above.
            instance.setCustomNfcProvider(customNfcProvider)
        }

        /**
         * Sets the given [value] as custom [String] query params.
         */
        fun setCustomQueryParams(value: String) {
            // The value is forwarded unchanged. Nothing in this class parses or validates it.
            instance.setCustomQueryParams(value)
        }

        /**
         * Set the given custom theme values of the client app.
         */
        fun setCustomTheme(data: BCUiCustomTheme?) {
            instance.setCustomTheme(data)
        }

        /**
         * Set the given DarkMode enable / disable state of the Privatra SDK.
         */
        fun setDarkModeEnabled(isEnabled: Boolean) {
            instance.setDarkModeEnabled(isEnabled)
        }

        /**
         * Passes a received push notification to the SDK.
         */
        fun setRemotePushNotification(remotePushNotification: BCUiRemotePushNotification?) {
            instance.setRemotePushNotification(remotePushNotification)
        }

        /**
        * Set a custom content type and content for
        * the "Renderer" loading view.
        */
        fun setRendererCustomContent(customContentType: BCUiRendererCustomContentType, content: String) {
            instance.setRendererCustomContent(customContentType, content)
        }

        /**
         * Set the visible tabs of the "Renderer" loading view.
         */
        fun setRendererTabConfig(isClassicTabEnabled: Boolean, isSuggestionTabEnabled: Boolean) {
            instance.setRendererTabConfig(isClassicTabEnabled, isSuggestionTabEnabled)
        }

        /**
         * Change the render type and the optional layout type.
         */
        fun setRenderType(type: BCUiRenderType, layoutType: BCUiRenderLayoutType? = null) {
            // A null layoutType is passed through. It is also the default, so a call with only the
            // render type sends null.
            instance.setRenderType(type, layoutType)
        }

        /**
         * Enables the sound of all loading view animations.
         */
        fun setPlaySound(canPlaySound: Boolean) {
            instance.setPlaySound(canPlaySound)
        }

        /**
         * Enables vibration.
         */
        fun setVibrate(canVibrate: Boolean) {
            instance.setVibrate(canVibrate)
        }

        /**
         * Inject a provider which provides information about custom onboarding data.
         */
        fun setCustomOnboardingProvider(customOnboardingProvider: BCUiCustomOnboardingProvider) {
            instance.setCustomOnboardingProvider(customOnboardingProvider)
        }

        /**
         * Sets the given [sdkHost].
         */
        fun setSdkHost(sdkHost: String) {
            instance.setSdkHost(sdkHost)
        }

        /**
         * Inject a custom [String] debug url to the SDK.
         */
        fun setDevDebugUrl(url: String?) {
            instance.setDevDebugUrl(url)
        }

        /**
         * Sets the additional debug configuration settings.
         */
        fun setDevDebugConfig(devDebugConfig: Map<String, String>?) {
            // Unlike the other setters, this value lives on the companion and is never passed to
            // the instance. That makes it the one setter that works before initialize and keeps
            // its value when initialize is called again.
            this.devDebugConfig = devDebugConfig
        }

        /**
         * Enables or disables biometric unlocking.
         */
        fun setUseBiometrics(useBiometrics: Boolean) {
            instance.setUseBiometrics(useBiometrics)
        }

        /**
         * Initiate merchant transaction verification.
         *
         * See [BCMerchantTransactionStatus] for all possible Merchant transaction statuses.
         */
        fun initialiseMerchantTransaction(
            appScheme: String,
            url: String,
            body: LinkedHashMap<String, Any>,
            onRegistered: () -> Unit,
            onUpdate: (BCMerchantTransactionStatus, String?) -> Unit,
            onError: (Exception) -> Unit,
        ): Deferred<Unit> {
            // The Deferred comes straight from the implementation. The callbacks are handed over
            // without change, and this function neither awaits the result nor catches anything.
            return instance.initialiseMerchantTransaction(
                appScheme, url, body, onRegistered, onUpdate, onError,
            )
        }

        /**
         * Handles the given [deepLink] if needed.
         */
        fun handleDeepLinkIfNeeded(deepLink: String): Boolean {
            // The Boolean comes from the instance and is returned to the caller unchanged.
            return instance.handleDeepLinkIfNeeded(deepLink)
        }

        /**
         * If the given [Intent] is a valid notification intent, then it handles its deeplink.
         */
        fun handleNotificationDeepLinkIfAny(intent: Intent): Boolean {
            // The intent is handed over as it is. Any check on whether it is a notification intent
            // happens in the instance.
            return instance.handleNotificationDeepLinkIfAny(intent)
        }

        /**
         * Execute a [BCUiAction] programatically.
         */
        fun executeUiAction(action: BCUiAction) {
            instance.executeUiAction(action)
        }

        /**
         * Resets the SDK.
         */
        fun reset() {
            // This calls reset on the current instance but keeps the reference. Delegating calls
            // still reach the same instance afterwards, and devDebugConfig is left as it was.
            instance.reset()
        }

        /**
         * Sets up the given PIN.
         */
        suspend fun setupPin(pinCode: String?): Boolean {
            // As with unlock, a null pinCode goes through unchanged.
            return instance.setupPin(pinCode)
        }

        /**
        * Navigate to the merchant suggestions.
        */
        fun navigateToMerchantSuggestions() {
            instance.navigateToMerchantSuggestions()
        }

        /**
         * Open the SDK settings.
         */
        fun openSettings() {
            instance.openSettings()
        }

        /**
         * Fetch the BC id of the Privatra wallet.
         */
        fun privatraId(): String {
            // This passes on the instance's value with no caching here, so each call asks the
            // instance again.
            return instance.privatraId();
        }
    }

    // endregion BUSINESS LOGIC
    // ----------------------------------------------------------------------------------------
    // region INTERNAL FUNCTIONS FOR ACCESSING IMPLEMENTATION

    internal abstract fun setSdkHost(sdkHost: String)
    /**
     * The abstract members below mirror the companion functions one to one. Each delegating call
     * maps to the member with the same name and parameters.
     */
    internal abstract fun setLoadingViewProvider(loadingViewProvider: BCUiLoadingViewProvider)
    internal abstract fun setCustomOnboardingProvider(customOnboardingProvider: BCUiCustomOnboardingProvider)
    internal abstract fun setVibrate(canVibrate: Boolean)
    internal abstract fun setPlaySound(canPlaySound: Boolean)
    internal abstract fun setRendererTabConfig(isClassicTabEnabled: Boolean, isSuggestionTabEnabled: Boolean)
    internal abstract fun setRenderType(type: BCUiRenderType, layoutType: BCUiRenderLayoutType?)
    internal abstract fun setRendererCustomContent(customContentType: BCUiRendererCustomContentType, content: String)
    internal abstract fun setRemotePushNotification(remotePushNotification: BCUiRemotePushNotification?)
    internal abstract fun setDarkModeEnabled(isEnabled: Boolean)
    internal abstract fun setCustomTheme(data: BCUiCustomTheme?)
    internal abstract fun setCustomQueryParams(value: String)
    internal abstract fun setCustomLayoutProvider(customLayoutProvider: BCUiCustomLayoutProvider?)
    internal abstract fun setCustomNfcProvider(customNfcProvider: BCUiCustomNfcProvider?)
    internal abstract fun setOpenSettingsOnUnlock(value: Boolean)
    internal abstract fun setPinHandlingMode(pinHandlingMode: BCUiPinHandlingMode)
    internal abstract fun setFirebaseToken(token: String?)
    internal abstract fun setUrlScheme(urlScheme: String?)
    internal abstract fun setSettingsProvider(settingsProvider: BCUiSettingsProvider)
    internal abstract fun setLocationProvider(locationProvider: BCUiLocationProvider)
    internal abstract fun setCustomMerchantSuggestionsJSON(json: String?)
    internal abstract fun setMerchantSuggestionThemeJSON(json: String?)
    internal abstract fun setMerchantSuggestionSchemeJSON(json: String?)
    internal abstract fun setDevDebugUrl(url: String?)
    internal abstract fun setUseBiometrics(useBiometrics: Boolean)
    internal abstract fun navigateToMerchantSuggestions()
    internal abstract fun openSettings()
    internal abstract suspend fun hasOnboardedCards(): Boolean
    internal abstract suspend fun lock(): Boolean
    internal abstract suspend fun unlock(pinCode: String?): Boolean
    internal abstract suspend fun requestLoyaltyClaimToken(): String
    internal abstract suspend fun requestCardRequestToken(): String
    internal abstract fun reset()
    internal abstract fun handleDeepLinkIfNeeded(deepLink: String): Boolean
    internal abstract fun handleNotificationDeepLinkIfAny(intent: Intent): Boolean
    /**
     * The signature must stay in step with the companion version, because the companion passes its
     * arguments through in the same order.
     */
    internal abstract fun initialiseMerchantTransaction(
        appScheme: String,
        url: String,
        body: LinkedHashMap<String, Any>,
        onRegistered: () -> Unit,
        onUpdate: (BCMerchantTransactionStatus, String?) -> Unit,
        onError: (Exception) -> Unit,
    ): Deferred<Unit>
    internal abstract suspend fun setupPin(pinCode: String?): Boolean
    internal abstract fun isSdkRegistered(): Boolean
    internal abstract fun isSdkUnlocked(): Boolean
    internal abstract fun executeUiAction(action: BCUiAction)
    internal abstract fun privatraId(): String
}

// endregion INTERNAL FUNCTIONS FOR ACCESSING IMPLEMENTATION
// ----------------------------------------------------------------------------------------
