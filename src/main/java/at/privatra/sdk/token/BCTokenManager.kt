/*
 * Declares the public contract of a token SDK. It covers setup, PIN and biometric locking, and
 * card, barcode, payment, merchant-token, legal and content requests. Most operations do not
 * return a value. They report later through the nested callback interfaces, and
 * BCTokenResultCallback<T> is the general-purpose one. The nested Environment enum maps each
 * deployment stage to endpoints and hosts read from string resources, plus a log level. Callers
 * get an implementation only through the companion create, which builds a BCTokenManagerImpl.
 */
package at.privatra.sdk.token

import android.content.Context
import android.util.Log
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.rust.dtos.TelemetryRequestDto

interface BCTokenManager {
    val isFingerprintAvailable: Boolean
    val environment: Environment
    val state: BCSdkState
    val isUnlocked: Boolean
    val privacyUrl: String
    val numOfMaxUnlockAttempts: Int
    /**
     * nfcEnrollments is the only var property in the interface, so callers may assign a whole new
     * map. Both keys and values are plain strings.
     */
    var nfcEnrollments: Map<String, String>

    val lastCardIndex:Int

    val legal: BCLegal

    /**
     * Only context, environment and callback lack defaults, so init(context, environment,
     * callback) is the shortest valid call. It then uses URANDOM, BCE, no custom endpoint and both
     * dark-mode flags false. The reset callback has the same type that setResetCallback and
     * unregisterResetCallback accept.
     */
    @Throws(BCTokenException::class)
    fun init(
        context: Context,
        environment: Environment,
        callback: BCTokenResetCallback,
        randomMode: BCRandomMode = BCRandomMode.URANDOM,
        domain: BCDomain = BCDomain.BCE,
        customEndpoint: String? = null,
        appSupportsDarkMode: Boolean = false,
        forceDarkMode: Boolean = false
    )

    fun setSdkSessionId(sdkSessionId: String)

    @Throws(BCTokenException::class)
    fun getUiSdkConfig(): BCUiSdkConfig

    @Throws(BCTokenException::class)
    fun lock(): Boolean

    /**
     * This is the fingerprint path. It uses the same BCTokenFingerprintCallback as
     * unlockWithBiometric but needs no FragmentActivity or prompt info. stopUnlockWithFingerprint
     * is its counterpart.
     */
    @Throws(BCTokenException::class)
    fun unlockWithFingerprint(callback: BCTokenFingerprintCallback)

    @Throws(BCTokenException::class)
    fun stopUnlockWithFingerprint()

    /**
     * setupPin has three overloads. This one takes a hostAppUserId, the next omits it, and the
     * third adds a migrationCode. All three take the PIN as a mutable ByteArray rather than a
     * String and report a Boolean through the callback.
     */
    @Throws(BCTokenException::class)
    fun setupPin(
        pinCode: ByteArray,
        sdkHost: String,
        hostAppUserId: String,
        useFingerprint: Boolean,
        callback: BCTokenResultCallback<Boolean>
    )

    @Throws(BCTokenException::class)
    fun setupPin(
        pinCode: ByteArray,
        sdkHost: String,
        useFingerprint: Boolean,
        callback: BCTokenResultCallback<Boolean>
    )

    /**
     * This overload passes migrationCode as a ByteArray, like the PIN itself.
     */
    @Throws(BCTokenException::class)
    fun setupPin(
        pinCode: ByteArray,
        sdkHost: String,
        hostAppUserId: String,
        useFingerprint: Boolean,
        migrationCode: ByteArray,
        callback: BCTokenResultCallback<Boolean>
    )

    /**
     * This is the only setup entry point without a PIN parameter. It needs just the sdkHost and a
     * Boolean result callback.
     */
    @Throws(BCTokenException::class)
    fun setupSDKWithBiometricsOnly(
        sdkHost: String,
        callback: BCTokenResultCallback<Boolean>
    )

    /**
     * activateFingerprint is passed together with the PIN, so fingerprint unlocking can be
     * switched on in the same call that unlocks with the PIN.
     */
    @Throws(BCTokenException::class)
    fun unlockWithPin(
        pinCode: ByteArray,
        activateFingerprint: Boolean,
        callback: BCTokenResultCallback<Boolean>
    )

    /**
     * This call needs a FragmentActivity and BCBiometricPromptInfo, unlike unlockWithFingerprint.
     * Progress and outcome both go to the six-method BCTokenFingerprintCallback.
     */
    @Throws(BCTokenException::class)
    fun unlockWithBiometric(
        activity: FragmentActivity,
        biometricPromptInfo: BCBiometricPromptInfo,
        callback: BCTokenFingerprintCallback
    )

    @Throws(BCTokenException::class)
    fun stopUnlockWithBiometric()

    fun clearLoyaltyNotification()

    @Throws(BCTokenException::class)
    fun getPinLength(): Int

    @Throws(BCTokenException::class)
    fun changePin(
        oldPinCode: ByteArray,
        newPinCode: ByteArray,
        useFingerprint: Boolean,
        callback: BCTokenResultCallback<Boolean>
    )

    @Throws(BCTokenException::class)
    fun getNumOfFailedUnlocks(): Int

    /**
     * Callbacks are registered and removed in set/unregister pairs for reset, payment and loyalty
     * events. The unregister call receives the same callback object that was registered.
     */
    fun setResetCallback(callback: BCTokenResetCallback)
    fun unregisterResetCallback(callback: BCTokenResetCallback)

    fun setPaymentCallback(callback: BCTokenPaymentCallback)
    fun unregisterPaymentCallback(callback: BCTokenPaymentCallback)

    fun setLoyalityCallback(callback: BCTokenLoyalityCallback)
    fun unregisterLoyaltyCallback(callback: BCTokenLoyalityCallback)

    @Throws(BCTokenException::class)
    fun requestCardRequestToken(callback: BCTokenResultCallback<String>)

    @Throws(BCTokenException::class)
    fun reset()
    @Throws(BCTokenException::class)
    fun resetWithoutNotification()

    fun hasOnboardedCards(sdkHost: String, callback: BCTokenResultCallback<Boolean>)

    fun setFirebaseToken(token: String)

    @Throws(BCTokenException::class)
    fun requestOnboardingUrl(
        callbackUrl: String,
        callback: BCTokenResultCallback<String>)

    @Throws(BCTokenException::class)
    fun removeCard(
        cardId: String,
        callback: BCTokenResultCallback<Boolean>
    )

    @Throws(BCTokenException::class)
    fun requestNfcOnboarding(
        cardId: String,
        callback: BCTokenResultCallback<BCNfcOnboardingResponse>
    )

    fun syncLegal(callback: BCTokenResultCallback<BCLegal>)

    fun setCustomLegalProvider(
        customLegalProvider: BCCustomLegalProvider?,
        sdkHost: String?
    )

    fun acceptLegalTerms()

    /**
     * validatedLoyaltyNotification is exposed as an ExpiringMessage and is read-only here.
     * clearLoyaltyNotification is the only member named for clearing it.
     */
    val validatedLoyaltyNotification: ExpiringMessage

    @Throws(BCTokenException::class)
    fun requestRemoveNfc(
        cardId: String,
        callback: BCTokenResultCallback<Boolean>
    )

    /**
     * postQRCode has three overloads that shrink from qrCode, barcode and miniAppId down to qrCode
     * alone. All of them deliver a BCTokenQRCodeResponse.
     */
    @Throws(BCTokenException::class)
    fun postQRCode(
        qrCode: String,
        barcode: String,
        miniAppId: String,
        callback: BCTokenResultCallback<BCTokenQRCodeResponse>
    )

    @Throws(BCTokenException::class)
    fun postQRCode(
        qrCode: String,
        barcode: String,
        callback: BCTokenResultCallback<BCTokenQRCodeResponse>
    )

    @Throws(BCTokenException::class)
    fun postQRCode(qrCode: String, callback: BCTokenResultCallback<BCTokenQRCodeResponse>)

    @Throws(BCTokenException::class)
    fun getBottomSheetWebViewUrl(callback: BCTokenResultCallback<String>)

    /**
     * The request body is a LinkedHashMap, which keeps keys in insertion order. The success value
     * is a Triple of three strings, read through first, second and third.
     */
    @Throws(BCTokenException::class)
    fun requestMerchantTransaction(
        url: String,
        body: LinkedHashMap<String, Any>,
        sdkHost: String,
        callback: BCTokenResultCallback<Triple<String, String, String>>
    )

    @Throws(BCTokenException::class)
    fun requestMerchantTransactionStatus(
        url: String,
        transactionId: String,
        sdkHost: String,
        callback: BCTokenResultCallback<BCMerchantTransactionStatus>
    )

    /**
     * approvePayment has two overloads. This one identifies the payment by a Long identifier plus
     * barcode, carries an Int tipAmount and yields a Boolean. The other takes barcode and token
     * and answers through BCTokenApproveResultCallback.
     */
    @Throws(BCTokenException::class)
    fun approvePayment(
        identifier: Long,
        barcode: String,
        tipAmount: Int,
        callback: BCTokenResultCallback<Boolean>
    )

    /**
     * The result callback hands back both a barcode and a token in onResult, rather than a single
     * value.
     */
    @Throws(BCTokenException::class)
    fun approvePayment(
        barcode: String,
        token: String,
        callback: BCTokenApproveResultCallback
    )

    @Throws(BCTokenException::class)
    fun cancelPayment(
        identifier: Long,
        barcode: String,
        callback: BCTokenResultCallback<Boolean>
    )

    /**
     * Merchant token requests can be approved or cancelled either by String token or by Long
     * identifier. The result is a Boolean either way.
     */
    @Throws(BCTokenException::class)
    fun approveMerchantTokenRequest(
        token: String,
        callback: BCTokenResultCallback<Boolean>
    )

    @Throws(BCTokenException::class)
    fun approveMerchantTokenRequest(
        identifier: Long,
        callback: BCTokenResultCallback<Boolean>
    )

    @Throws(BCTokenException::class)
    fun cancelMerchantTokenRequest(
        token: String,
        callback: BCTokenResultCallback<Boolean>
    )

    @Throws(BCTokenException::class)
    fun cancelMerchantTokenRequest(
        identifier: Long,
        callback: BCTokenResultCallback<Boolean>
    )

    @Throws(BCTokenException::class)
    fun acknowledgeNotification(
        identifier: Long,
        acknowledgeType: BCAcknowledgeType,
        callback: BCTokenResultCallback<Boolean>
    );

    @Throws(BCTokenException::class)
    fun confirmDMSRequest(
        authorizationId: String,
        uniqueRequestId: String,
        callback: BCTokenResultCallback<Boolean>
    )

    @Throws(BCTokenException::class)
    fun declineDMSRequest(
        authorizationId: String,
        uniqueRequestId: String,
        callback: BCTokenResultCallback<Boolean>
    )
    fun sendTelemetryRequest(
        sdkHost: String,
        telemetryRequestDto: TelemetryRequestDto,
        callback: BCTokenResultCallback<Boolean>
    )

    @Throws(BCTokenException::class)
    fun requestTutorial(callback: BCTokenResultCallback<BCTutorial>)

    @Throws(BCTokenException::class)
    fun requestQrCodeInfo(checkinCode: String, callback: BCTokenResultCallback<String>)

    @Throws(BCTokenException::class)
    fun requestLoyaltyClaimToken(callback: BCTokenResultCallback<String>)

    @Throws(BCTokenException::class)
    fun requestCountries(callback: BCTokenResultCallback<String>)

    @Throws(BCTokenException::class)
    fun requestCountryConfig(countryCode: String, callback: BCTokenResultCallback<String>)

    @Throws(BCTokenException::class)
    fun requestCurrencyRate(countryCode: String, callback: BCTokenResultCallback<String>)

    /**
     * getCards both returns a nullable list and takes a callback. Callers must handle a null
     * return and still expect a result or error through the callback.
     */
    @Throws(BCTokenException::class)
    fun getCards(callback: BCTokenResultCallback<List<BCCard>>): List<BCCard>?

    @Throws(BCTokenException::class)
    fun getOfflineCards(): List<BCCard>

    /**
     * Like getCards, getCardDetail may return a BCCard immediately or null, in addition to
     * answering through the callback.
     */
    @Throws(BCTokenException::class)
    fun getCardDetail(cardId: String, callback: BCTokenResultCallback<BCCard>): BCCard?

    fun setCardIndex(position: Int)

    /**
     * The nullable String return sits beside a BCBarcode callback. The two carry different types,
     * so the immediate value cannot stand in for the callback result.
     */
    @Throws(BCTokenException::class)
    fun requestBarcodeForCard(
        cardReference: String,
        callback: BCTokenResultCallback<BCBarcode>
    ): String?

    @Throws(BCTokenException::class)
    fun getRetailerDetail(
        retailerId: String,
        callback: BCTokenResultCallback<BCRetailer>
    )

    @Throws(BCTokenException::class)
    fun getActiveUserId(): String

    @Throws(BCTokenException::class)
    fun requestDiscoverViewUrl(callback: BCTokenResultCallback<String>)

    @Throws(BCTokenException::class)
    fun requestMerchantSuggestions(callback: BCTokenResultCallback<List<BCMerchantSuggestion>>)

    @Throws(BCTokenException::class)
    fun requestMerchantSuggestionBanners(callback: BCTokenResultCallback<BCMerchantSuggestionBanners>)

    fun requestCardMenus(callback: BCTokenResultCallback<BCCardMenu>)

    @Throws(BCTokenException::class)
    fun requestInAppNotifications(params: LinkedHashMap<String, Any>, callback: BCTokenResultCallback<String>)

    fun requestCardMenuItemsForCard(cardId: String, callback: BCTokenResultCallback<BCCardMenu>)

    @Throws(BCTokenException::class)
    fun requestTimelineViewUrl(callback: BCTokenResultCallback<String>)

    @Throws(BCTokenException::class)
    fun isFingerprintActive(): Boolean

    @Throws(BCTokenException::class)
    fun deactivateFingerprint(): Boolean

    @Throws(BCTokenException::class)
    fun getPortalUrl(callback: BCTokenResultCallback<String>)

    @Throws(BCTokenException::class)
    fun sendInAppNotificationAcknowledgement(
        params: LinkedHashMap<String, Any>,
        callback: BCTokenResultCallback<String>
    )

    @Throws(BCTokenException::class)
    fun getNewCardUrl(callback: BCTokenResultCallback<String>)

    fun requestTermsOfConditionsUrl(callback: BCTokenResultCallback<String>)

    /**
     * prefetchedBarcode is nullable, so this call is valid both with and without a barcode
     * obtained beforehand. The same holds for the Ap variant below.
     */
    @Throws(BCTokenException::class)
    fun requestOnlineBarcodeForCard(
        cardReference: String,
        prefetchedBarcode: String?,
        callback: BCTokenResultCallback<BCBarcode>
    )

    @Throws(BCTokenException::class)
    fun requestOnlineApBarcodeForCard(
        cardReference: String,
        prefetchedBarcode: String?,
        callback: BCTokenResultCallback<BCBarcode>
    )
    /**
     * deepLink is a BCPortalDeepLink value, passed together with the cardId and callbackUrl. The
     * portal URL comes back as a String.
     */
    @Throws(BCTokenException::class)
    fun requestPortalUrlForCard(cardId: String, callbackUrl: String, deepLink: BCPortalDeepLink, callback: BCTokenResultCallback<String>)

    /**
     * Offline barcode lookups are synchronous and take no callback. A null return is the only way
     * they signal that no barcode is available.
     */
    @Throws(BCTokenException::class)
    fun requestOfflineBarcodeForCard(cardReference: String): String?

    @Throws(BCTokenException::class)
    fun requestOfflineApBarcodeForCard(cardReference: String): String?

    fun setLanguages(availableLanguages: List<BCLanguage>): LocaleListCompat

    /**
     * clearOfflineApBarcodeForCard takes the same cardReference used by
     * requestOfflineApBarcodeForCard and returns nothing.
     */
    @Throws(BCTokenException::class)
    fun clearOfflineApBarcodeForCard(cardReference: String)

    @Throws(BCTokenException::class)
    fun isEnableExtendedCustomTextProvider(): Boolean

    @Throws(BCTokenException::class)
    fun isShowDefaultCard(): Boolean

    @Throws(BCTokenException::class)
    fun isShowCardSettings(): Boolean

    @Throws(BCTokenException::class)
    fun getPrivaTraID(): String

    /**
     * These are the same two flags init accepts, so dark-mode settings can be changed after init
     * without calling it again.
     */
    fun updateDarkMode(appSupportsDarkMode: Boolean, forceDarkMode: Boolean)

    @Throws(BCTokenException::class)
    fun requestAmountModifiers(identifier: String, callback: BCTokenResultCallback<String>);

    @Throws(BCTokenException::class)
    fun requestAiMerchantSuggestions(aiMerchantSuggestionsRequest: BCAiMerchantSuggestionsRequest, callback: BCTokenResultCallback<BCAiMerchantSuggestionResponse>);

    @Throws(BCTokenException::class)
    fun requestVasAssertion(claimToken:String, nonce: String, callback: BCTokenResultCallback<String>)

    @Throws(BCTokenException::class)
    fun requestVasPaymentSuccessUrl(callback: BCTokenResultCallback<String>)

    @Throws(BCTokenException::class)
    fun requestSdkHostConfig(sdkHost: String, callback: BCTokenResultCallback<String>)

    @Throws(BCTokenException::class)
    fun confirmReuseableMerchantTokenRequest(recurringTokenId:String, uniqueRequestId: String, payloadToSign: String, callback: BCTokenResultCallback<String>)

    @Throws(BCTokenException::class)
    fun declineReuseableMerchantTokenRequest(recurringTokenId: String, uniqueRequestId: String, callback: BCTokenResultCallback<String>)

    /**
     * T fixes the success type per call: Boolean for setupPin, String for URL requests,
     * List<BCCard> for getCards. Failures arrive as BCTokenException through onError.
     */
    interface BCTokenResultCallback<T> {
        fun onResult(result: T)
        fun onError(error: BCTokenException)
    }

    interface BCTokenApproveResultCallback {
        fun onResult(barcode: String, token: String)
        fun onError(error: BCTokenException)
    }

    /**
     * Reset outcomes are split into three methods. A Boolean tells onReset whether the cause was
     * security-related, a separate method handles an invalid keystore, and onError carries
     * failures.
     */
    interface BCTokenResetCallback {
        fun onReset(dueToSecurity: Boolean)
        fun onResetInvalidKeystore()
        fun onError(error: BCTokenException)
    }

    interface BCTokenLoyalityCallback {
        fun onReceiveLoyaltyNotification()
    }

    /**
     * The first four methods report authentication events and use BCTokenFingerprintException for
     * errors. The last two report the unlock outcome, with a Boolean result or a BCTokenException.
     */
    interface BCTokenFingerprintCallback {
        fun onAuthenticationError(error: BCTokenFingerprintException)
        fun onAuthenticationFailed(error: BCTokenFingerprintException)
        fun onAuthenticationCancelled()
        fun onAuthenticationSucceeded()
        fun onUnlockResult(result: Boolean)
        fun onUnlockError(error: BCTokenException)
    }

    /**
     * Each getter below is a `when` expression with no else branch. Adding an enum entry therefore
     * fails compilation until every getter handles it.
     */
    enum class Environment {
        PRODUCTION, SANDBOX, STAGING;

        /**
         * Endpoints are read from Android string resources at call time through the given Context,
         * not held as constants in code.
         */
        fun getBaseEndpoint(context: Context): String {
            return when (this) {
                SANDBOX -> context.getString(R.string.privatra_sdk_token_base_endpoint_sandbox)
                STAGING -> context.getString(R.string.privatra_sdk_token_base_endpoint_staging)
                PRODUCTION -> context.getString(R.string.privatra_sdk_token_base_endpoint_production)
            }
        }

        fun getSocketEndpoint(context: Context): String {
            return when (this) {
                SANDBOX -> context.getString(R.string.privatra_sdk_token_socket_endpoint_sandbox)
                STAGING -> context.getString(R.string.privatra_sdk_token_socket_endpoint_staging)
                PRODUCTION -> context.getString(R.string.privatra_sdk_token_socket_endpoint_production)
            }
        }

        /**
         * getHost follows the same pattern: one string resource per environment, resolved through
         * the passed Context.
         */
        fun getHost(context: Context): String {
            return when (this) {
                SANDBOX -> context.getString(R.string.privatra_sdk_token_host_sandbox)
                STAGING -> context.getString(R.string.privatra_sdk_token_host_staging)
                PRODUCTION -> context.getString(R.string.privatra_sdk_token_host_production)
            }
        }

        /**
         * getHostCA also picks one string resource per environment through the Context. Its
         * content is defined only in resources.
         */
        fun getHostCA(context: Context): String {
            return when (this) {
                SANDBOX -> context.getString(R.string.privatra_sdk_token_host_ca_sandbox)
                STAGING -> context.getString(R.string.privatra_sdk_token_host_ca_staging)
                PRODUCTION -> context.getString(R.string.privatra_sdk_token_host_ca_production)
            }
        }

        /**
         * getLogLevel needs no Context. SANDBOX and STAGING both return Log.DEBUG, while
         * PRODUCTION returns the literal 9 instead of a Log constant.
         */
        fun getLogLevel(): Int {
            return when (this) {
                SANDBOX -> Log.DEBUG
                STAGING -> Log.DEBUG
                PRODUCTION -> 9
            }
        }
    }

    companion object {
        /**
         * Each call constructs a new BCTokenManagerImpl. Nothing here caches an instance, so two
         * calls yield two separate managers.
         */
        fun create(): BCTokenManager {
            return BCTokenManagerImpl()
        }
    }
}
