package at.privatra.sdk.bluecodesdk.rust

import timber.log.Timber

/**
 * A [NativeJsBridge] is the main entry point for other Java/Kotlin classes
 * to make calls to the underlying Rust port.
 *
 * A [NativeJsBridge] acts in similar ways to a Model in the MVVM patterns.
 * It allows us to dispatch events back and forth from the Rust library.
 * As in MVVM, we can subscribe to its events, and use the data that it provides.
 *
 * Besides that we can perform following tasks:
 *
 * - Expose already handled data
 * - Create new bridges
 * - Map to Rust entry point
 */
class NativeJsBridge(
    onBridgeEvent: ((NativeJsBridge, BridgeEvent) -> Unit)?,
    onWebViewEvent: ((payload: String) -> Unit)?,
) {
    private var bridgeEventListener: ((bridge: NativeJsBridge, event: BridgeEvent) -> Unit)? =
        onBridgeEvent
    private var webViewEventListener: ((payload: String) -> Unit)? = onWebViewEvent

    /**
     * Since we make a port to the underlying engine, we need to
     * establish a pointer on the underlying request object, so that
     * the correct logic can be used, when receiving a callback with information.
     * This instance must not be mutated after the initializer.
     */
    val bridge: Long = createNativeJsBridge(this)

    /**
     * Similar to how closures are hold in other Java/Kotlin based classes, we need
     * to drop listeners to prevent zombie states.
     */
    fun dispose() {
        // Clearing the listeners does not detach this instance from native code. Events that
        // arrive later still reach send_native_event and send_webview_event, which log them and
        // then drop them because of the null-safe invoke.
        bridgeEventListener = null
        // Both fields are plain vars with no synchronization, so if native code calls back on
        // another thread, that thread may still see the old listener for a short time after
        // dispose returns.
        webViewEventListener =
            null // Note that we do not drop the bridge pointer, because it has to be dropped in Rust.
    }

    /**
     * This method is called from the Rust side, effectively calling these methods, to emit an event to
     * onto the native Java/Kotlin level.
     */
    fun send_native_event(eventType: Int, payload: String) {
        // The integer event type and its payload are turned into a BridgeEvent before anything
        // else, so the log line and the listener both see the same decoded event. Whatever valueOf
        // does with an unknown type or a malformed payload happens here, before the listener is
        // reached.
        val bridgeEvent = BridgeEvent.valueOf(eventType, payload)
        // The payload text is left out of the log when it is blank, so events without data log
        // only their numeric type and the class name of the decoded event. Any non-blank payload
        // is written to the debug log in full.
        Timber.tag("NativeJsBridge")
            .d("Bridge-Event received of type $eventType -> ${bridgeEvent::class.java.simpleName} ${if (payload.isNotBlank()) "with payload $payload" else ""}")
        // The listener receives this instance as well as the event, so one callback can serve
        // several bridges and tell them apart. When dispose has already run, the event is decoded
        // and logged but not delivered.
        this.bridgeEventListener?.invoke(this, bridgeEvent)
    }

    /**
     * This method is called from the Rust side, effectively calling these methods, to emit a WebView based
     * event onto the native Java/Kotlin level.
     */
    fun send_webview_event(payload: String) {
        // Unlike send_native_event, this path does not decode the payload. The raw string is
        // logged in full whatever it contains and then handed on unchanged.
        Timber.tag("NativeJsBridge")
            .d("WebView-Event received with payload $payload")
        // After dispose the listener is null and the payload is silently discarded.
        this.webViewEventListener?.invoke(payload)
    }

    /**
     * Every external function here is static and receives the native handle explicitly, so a
     * single loaded library can serve any number of NativeJsBridge instances. The handle passed in
     * decides which native bridge the call reaches.
     */
    companion object {

        /**
         * Value that signals a failing state from the native library.
         */
        const val ERROR_VALUE: Long = -1

        /**
         * This must run before any NativeJsBridge is constructed, because the constructor calls
         * the external createNativeJsBridge. Without the loaded library, that call fails with an
         * UnsatisfiedLinkError.
         */
        fun initialize() {
            // The platform maps this name to a library file such as libnative_js_bridge.so inside
            // the app's native library directory.
            System.loadLibrary("native_js_bridge")
        }

        /**
         * We instantiate the used native methods here.
         * These are effectively mapped to the ones defined
         * in the port definition in the Rust library.
         */

        @JvmStatic external fun applicationDidEnterForeground(bridge: Long)
        @JvmStatic external fun applicationWillEnterBackground(bridge: Long)
        /**
         * The instance is passed to native code so that it can later call send_native_event and
         * send_webview_event on it. Those method names are looked up from native code, so renaming
         * them, or changing their parameter types, breaks the callbacks without any compile error.
         */
        @JvmStatic external fun createNativeJsBridge(context: NativeJsBridge): Long
        @JvmStatic external fun didCancelNfcPayment(bridge: Long)
        @JvmStatic external fun didRemoveNfcPayment(bridge: Long, data: String)
        @JvmStatic external fun didSetSettingsDeepLink(bridge: Long)
        @JvmStatic external fun didStartNfcPayment(bridge: Long)
        /**
         * There are two distinct native disposal entry points, dispose and disposeBridge, and the
         * instance method dispose calls neither of them. Releasing the native side is therefore
         * left to whoever holds the handle.
         */
        @JvmStatic external fun dispose(bridge: Long)
        @JvmStatic external fun disposeBridge(bridge: Long)
        @JvmStatic external fun executeDeepLinkIfAny(bridge: Long)
        @JvmStatic external fun failedToFetchAmountModifiers(bridge: Long)
        @JvmStatic external fun failedToFetchCountryConfig(bridge: Long)
        @JvmStatic external fun failedToFetchCurrencyExchangeRate(bridge: Long)
        @JvmStatic external fun failedToFetchOnlineCards(bridge: Long)
        @JvmStatic external fun failedToFetchRemoteMerchantSuggestions(bridge: Long)
        @JvmStatic external fun failedToSendTelemetry(bridge: Long)
        @JvmStatic external fun getLegalConfigFailed(bridge: Long)
        @JvmStatic external fun hasOnboardedCards(bridge: Long, value: Boolean)
        @JvmStatic external fun hasPaymentViewExpired(bridge: Long, data: Boolean)
        @JvmStatic external fun initialiseVasPayment(bridge: Long, data: String)
        @JvmStatic external fun isActionAuthorized(bridge: Long, value: Boolean)
        @JvmStatic external fun navigateToMerchantSuggestions(bridge: Long)
        @JvmStatic external fun navigateToPaymentView(bridge: Long)
        @JvmStatic external fun navigateToPinView(bridge: Long)
        @JvmStatic external fun nfcOnboardingCanceled(bridge: Long)
        @JvmStatic external fun nfcOnboardingFailed(bridge: Long)
        @JvmStatic external fun nfcOnboardingSuccessful(bridge: Long)
        @JvmStatic external fun nfcPaymentFailed(bridge: Long, data: String)
        @JvmStatic external fun nfcPaymentSuccessful(bridge: Long)
        @JvmStatic external fun nfcWalletInitialisationFailed(bridge: Long)
        @JvmStatic external fun nfcWalletInitialisationSuccessful(bridge: Long)
        @JvmStatic external fun onboardingWillClose(bridge: Long)
        @JvmStatic external fun paymentCanceled(bridge: Long)
        @JvmStatic external fun paymentConfirmation(bridge: Long, data: String)
        @JvmStatic external fun paymentFailed(bridge: Long, data: String)
        @JvmStatic external fun paymentInProgress(bridge: Long)
        @JvmStatic external fun paymentSuccessful(bridge: Long, data: String)
        @JvmStatic external fun requestCanPay(bridge: Long)
        @JvmStatic external fun requestCurrentContractInfo(bridge: Long)
        @JvmStatic external fun requestDatabaseConnection(bridge: Long, data: String)
        @JvmStatic external fun requestOpenInAppNotificationInbox(bridge: Long)
        @JvmStatic external fun requestOpenQrcodeScanner(bridge: Long)
        @JvmStatic external fun requestOpenSettings(bridge: Long)
        @JvmStatic external fun requestSdkUnlockFromVas(bridge: Long)
        @JvmStatic external fun requestVasHostConfig(bridge: Long)
        @JvmStatic external fun resetPrivatraForSecurityReasonSuccessful(bridge: Long, data: Boolean)
        @JvmStatic external fun resetPrivatraSuccessful(bridge: Long, data: Boolean)
        @JvmStatic external fun settingsWillClose(bridge: Long)
        @JvmStatic external fun setupPinComplete(bridge: Long, sdkState: String)
        @JvmStatic external fun setupPinFailed(bridge: Long)
        @JvmStatic external fun tokenBurned(bridge: Long, data: String)
        @JvmStatic external fun unlockFailed(bridge: Long)
        @JvmStatic external fun unlockSuccessful(bridge: Long)
        @JvmStatic external fun vasDidMount(bridge: Long)
        @JvmStatic external fun bridgeDidReceiveWebviewEvent(bridge: Long, data: String)
        @JvmStatic external fun setVasContentDeepLink(bridge: Long, data: String)
        @JvmStatic external fun setMerchantTokenConfirmationResult(bridge: Long, data: String)
        @JvmStatic external fun setMerchantTokenRequest(bridge: Long, data: String)
        @JvmStatic external fun setMerchantTokenState(bridge: Long, data: String)
        @JvmStatic external fun setReuseableMerchantTokenConfirmationResult(bridge: Long, data: String)
        @JvmStatic external fun setReuseableMerchantTokenRequest(bridge: Long, data: String)
        @JvmStatic external fun setCardOverlayWorkflowResult(bridge: Long, data: String)
        @JvmStatic external fun setSdkUnlocked(bridge: Long, isUnlocked: Boolean)
        @JvmStatic external fun setCurrentLocation(bridge: Long, data: String)
        /**
         * Unlike most setters here, the card index is passed as a String rather than a number.
         */
        @JvmStatic external fun setCurrentCardIndex(bridge: Long, index: String)
        @JvmStatic external fun setComponentLayoutPosition(bridge: Long, data: String)
        @JvmStatic external fun setCustomLayoutProvider(bridge: Long, data: String)
        @JvmStatic external fun setCustomLoadingProvider(bridge: Long, data: String)
        @JvmStatic external fun setCustomMerchantSuggestionTheme(bridge: Long, data: String)
        @JvmStatic external fun setCustomMerchantSuggestions(bridge: Long, data: String)
        @JvmStatic external fun setCustomTextProvider(bridge: Long, data: String)
        @JvmStatic external fun setCustomTheme(bridge: Long, data: String)
        @JvmStatic external fun setPrivatraRenderer(bridge: Long, data: String)
        @JvmStatic external fun setPrivatraRendererCustomContent(bridge: Long, data: String)
        @JvmStatic external fun setExtendedCustomTextProvider(bridge: Long, data: String)
        @JvmStatic external fun setSdkHostConfig(bridge: Long, config: String)
        @JvmStatic external fun setRemoteAiMerchantSuggestions(bridge: Long, data: String)
        @JvmStatic external fun setRemoteMerchantSuggestions(bridge: Long, data: String)
        @JvmStatic external fun setResumeMiniApp(bridge: Long, value: Boolean)
        @JvmStatic external fun setResumeOnboarding(bridge: Long, value: Boolean)
        @JvmStatic external fun setCountryConfig(bridge: Long, data: String)
        @JvmStatic external fun setCurrencyExchangeRate(bridge: Long, data: String)
        @JvmStatic external fun setLegalConfig(bridge: Long, data: String)
        @JvmStatic external fun setTutorial(bridge: Long, tutorial: String)
        @JvmStatic external fun setTutorialVisibility(bridge: Long, visibility: Boolean)
        @JvmStatic external fun setSettings(bridge: Long, settings: String)
        @JvmStatic external fun setSettingsDeepLink(bridge: Long, data: String)
        @JvmStatic external fun setCustomSettings(bridge: Long, customSettings: String)
        @JvmStatic external fun setAmountModifiers(bridge: Long, data: String)
        @JvmStatic external fun setCountries(bridge: Long, data: String)
        @JvmStatic external fun setDeepLink(bridge: Long, data: String)
        @JvmStatic external fun setWelcomeConfig(bridge: Long, data: String)
        @JvmStatic external fun setQrCodeContent(bridge: Long, data: String)
        @JvmStatic external fun setQrCodeProcessingResult(bridge: Long, data: String)
        @JvmStatic external fun setQrCodeInfoResult(bridge: Long, data: String)
        @JvmStatic external fun setNewPinResult(bridge: Long, data: String)
        @JvmStatic external fun setInAppNotificationsResult(bridge: Long, data: String)
        @JvmStatic external fun setRequestedPermissionResult(bridge: Long, data: String)
        @JvmStatic external fun setDeepLinkResult(bridge: Long, data: String)
        @JvmStatic external fun setNetworkConnectivityType(bridge: Long, data: String)
        @JvmStatic external fun setOnboardingTrackingEvent(bridge: Long, data: String)
        @JvmStatic external fun setVasFullscreen(bridge: Long, value: Boolean)
        @JvmStatic external fun setVasUrl(bridge: Long, data: String)
        @JvmStatic external fun setOnlineCards(bridge: Long, cards: String)
        @JvmStatic external fun setOfflineCards(bridge: Long, cards: String)
        @JvmStatic external fun setNfcCardInfo(bridge: Long, data: String)
        @JvmStatic external fun setInitialised(bridge: Long, initialised: Boolean)
        @JvmStatic external fun authorizeAction(bridge: Long, data: String)
        @JvmStatic external fun bottomsheetClosed(bridge: Long, data: String)
        @JvmStatic external fun bottomsheetOpened(bridge: Long, data: String)
        @JvmStatic external fun authorisationCanceled(bridge: Long)
        @JvmStatic external fun authorisationConfirmationRequest(bridge: Long, data: String)
        @JvmStatic external fun authorisationDeclined(bridge: Long, data: String)
        @JvmStatic external fun authorisationFailed(bridge: Long, data: String)
        @JvmStatic external fun authorisationInProgress(bridge: Long)
        @JvmStatic external fun authorisationSuccessful(bridge: Long, data: String)
        @JvmStatic external fun authorisationTimeout(bridge: Long, data: String)
        @JvmStatic external fun applyDebugState(bridge: Long, data: String)
        @JvmStatic external fun executeUiAction(bridge: Long, data: String)
        @JvmStatic external fun setMerchantSuggestionDeepLink(bridge: Long, data: String)
        @JvmStatic external fun setMerchantSuggestionBanners(bridge: Long, data: String)
        @JvmStatic external fun didSendTelemetrySuccessful(bridge: Long, data: String)
        @JvmStatic external fun didReceiveRemotePushNotification(bridge: Long, data: String)
        @JvmStatic external fun requestCancelLocalPushNotification(bridge: Long, data: String)
        @JvmStatic external fun setLocalPushNotificationFromVas(bridge: Long, data: String)
    }
}
