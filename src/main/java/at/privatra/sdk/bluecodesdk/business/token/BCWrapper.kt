/*
 * Turns the callback-based BCTokenManager API into suspend functions, properties and DTOs for the
 * rest of the SDK. Most requests wrap a manager callback with awaitCallback, or with
 * suspendCancellableCoroutine plus a hand-built ResultCallback, and then map the outcome to a DTO,
 * a nullable value or an empty fallback. SettingsRepository config supplies sdkHost, the dark-mode
 * flags and the welcome options, and UserRepository supplies the biometric preference used by the
 * PIN operations. Construction registers the payment and reset callbacks with the token manager,
 * so they are in place before any other call. sdkHostConfig and welcomeConfig gather state from
 * the manager and the injected repositories into single configuration snapshots.
 */
package at.privatra.sdk.bluecodesdk.business.token

import android.content.Context
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.business.models.DeviceInfo
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.provider.getString
import at.privatra.sdk.bluecodesdk.business.renderer.RendererRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.features.webview.vas.dto.VasAssertionRequestDto
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.presentation.extensions.getApplicationName
import at.privatra.sdk.bluecodesdk.presentation.viewservices.location.LocationService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionServiceImpl
import at.privatra.sdk.bluecodesdk.public_.models.toDto
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.rust.dtos.BarcodeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.CardDto
import at.privatra.sdk.bluecodesdk.rust.dtos.LegalConfigDto
import at.privatra.sdk.bluecodesdk.rust.dtos.MerchantSuggestionDto
import at.privatra.sdk.bluecodesdk.rust.dtos.PermissionResultTypeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.ScannedQRCodeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SdkHostConfigDto
import at.privatra.sdk.bluecodesdk.rust.dtos.TelemetryRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.WelcomeConfigDto
import at.privatra.sdk.bluecodesdk.rust.dtos.WelcomeThemeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.toDomainType
import at.privatra.sdk.bluecodesdk.rust.dtos.toDto
import at.privatra.sdk.bluecodesdk.rust.dtos.update
import at.privatra.sdk.bluecodesdk.rust.extenstions.encodeVideoAtUrlToBase64
import at.privatra.sdk.bluecodesdk.rust.extenstions.toHexColorStringWithoutAlpha
import at.privatra.sdk.bluecodesdk.rust.models.SdkState
import at.privatra.sdk.bluecodesdk.rust.models.Tutorial
import at.privatra.sdk.bluecodesdk.rust.models.toModel
import at.privatra.sdk.bluecodesdk.utils.awaitTryOrNull
import at.privatra.sdk.bluecodesdk.utils.coroutines.ResultCallback
import at.privatra.sdk.bluecodesdk.utils.coroutines.awaitCallback
import at.privatra.sdk.network.BCNetworkUtil
import at.privatra.sdk.token.BCAiMerchantSuggestionResponse
import at.privatra.sdk.token.BCAiMerchantSuggestionsRequest
import at.privatra.sdk.token.BCBarcode
import at.privatra.sdk.token.BCBiometricPromptInfo
import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.token.BCLegal
import at.privatra.sdk.token.BCMerchantSuggestion
import at.privatra.sdk.token.BCMerchantSuggestionBanners
import at.privatra.sdk.token.BCNfcOnboardingResponse
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.BCTokenQRCodeResponse
import at.privatra.sdk.token.BCTutorial
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.component.inject
import timber.log.Timber
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * All fields are vals. NFC enrollments, legal data and lock state live in the token manager, which
 * the methods below read or write directly.
 */
internal class BCWrapper(
    private val tokenManager: BCTokenManager,
    internal val userRepository: UserRepository,
    internal val providerRepository: ProviderRepository,
    private val settingsRepository: SettingsRepository,
    private val rendererRepository: RendererRepository,
    private val context: Context,
    private val mainCoroutineScope: CoroutineScope,
    private val locationService: LocationService,
    private val uiStateRepository: UiStateRepository,
    paymentHandler: BCPaymentHandler,
) : KoinComponent {
    /**
     * Koin's inject delegate is lazy, so the handler is resolved on first access rather than at
     * construction.
     */
    val bridgeEventHandler: BridgeEventHandler by inject()

    /**
     * This object is registered with the token manager in init. onReset forwards its flag to
     * BCWrapperResetLambda.
     */
    private val bCTokenResetCallback = object : BCTokenManager.BCTokenResetCallback {
        // The dueToSecurity flag is passed unchanged to BCWrapperResetLambda, which is invoked
        // inside the launched coroutine.
        override fun onReset(dueToSecurity: Boolean) {
            // Reset can arrive off the main thread; the bridge is told on the main scope.
            mainCoroutineScope.launch { BCWrapperResetLambda(this@BCWrapper, dueToSecurity)() }
        }

        override fun onResetInvalidKeystore() {
        }

        override fun onError(error: BCTokenException) {
        }
    }

    /**
     * Returns the same object that init registered, not a new callback on each read.
     */
    val resetCallback: BCTokenManager.BCTokenResetCallback
        get() = bCTokenResetCallback

    /**
     * This runs at construction, so both callbacks are attached to the manager before any method
     * of this class can be called.
     */
    init {
        tokenManager.setPaymentCallback(paymentHandler)
        tokenManager.setResetCallback(bCTokenResetCallback)
    }

    fun acceptLegal() = tokenManager.acceptLegalTerms()

    /**
     * sdkHost must be set in config; when it is missing, this throws IllegalStateException before
     * the token manager is touched. The PIN reaches the manager as UTF-8 bytes.
     */
    suspend fun setupPin(pinCode: String, useBiometrics: Boolean) {
        val sdkHost = settingsRepository.config.sdkHost
            ?: throw IllegalStateException("Config error: sdkHost not set in Config.")
        val hostAppUserId = settingsRepository.config.hostAppUserId
        // hostAppUserId selects the overload: when it is null, the overload without the id is
        // used. The Boolean result is awaited, so the caller suspends until setup finishes, but
        // the value is discarded.
        awaitCallback<Boolean> {
            if (hostAppUserId == null) tokenManager.setupPin(pinCode.toByteArray(), sdkHost, useBiometrics, it)
            else tokenManager.setupPin(pinCode.toByteArray(), sdkHost, hostAppUserId, useBiometrics, it)
        }
    }

    /**
     * Locks first, so every unlock attempt starts from a locked token. Whether biometrics are used
     * follows the user's stored preference.
     */
    @Throws(BCTokenException::class)
    suspend fun unlock(pinCode: String): Boolean {
        tokenManager.lock()
        return awaitCallback {
            tokenManager.unlockWithPin(pinCode.toByteArray(), userRepository.useBiometrics, it)
        }
    }

    fun lock() = tokenManager.lock()

    fun reset() = tokenManager.reset()

    /**
     * Suspends until the manager reports the removal and returns its Boolean.
     */
    suspend fun removeCard(cardId: String): Boolean =
        awaitCallback { tokenManager.removeCard(cardId, it) }

    /**
     * A failed card menu request yields the empty menu built in fetchCardMenu.
     */
    suspend fun loadSettings(): BCCardMenu = fetchCardMenu()

    /**
     * The BCTutorial from the manager is converted to the Tutorial model with toModel.
     */
    suspend fun loadTutorial(): Tutorial =
        awaitCallback<BCTutorial> { tokenManager.requestTutorial(it) }.toModel()

    /**
     * Any exception, whether from the sync or from the toDto mapping inside the try, yields null
     * instead of a config.
     */
    suspend fun loadLegalConfig(): LegalConfigDto? = try {
        awaitCallback<BCLegal> { tokenManager.syncLegal(it) }.toDto()
    } catch (ex: Exception) {
        null
    }

    /**
     * Both the app's dark-mode support and the force flag are passed, and the token manager gets
     * both.
     */
    fun updateDarkMode() {
        tokenManager.updateDarkMode(
            settingsRepository.config.appSupportsDarkMode,
            settingsRepository.config.forceDarkMode
        )
    }

    fun setSdkSessionId(sdkSessionId: String) = tokenManager.setSdkSessionId(sdkSessionId)

    /** Returns null if unable to determine */
    val hasOfflineCards: Boolean?
        get() = try {
            // There are three outcomes: true when at least one offline card exists, false when the
            // list is empty, and null when reading it throws.
            tokenManager.getOfflineCards().isNotEmpty()
        } catch (ex: Exception) {
            null
        }

    /** Offline cards with their locally generated barcodes; empty if they can't be read. */
    val offlineCards: List<CardDto>
        get() = try {
            // Each card's two barcodes are requested separately. A BCTokenException on either one
            // becomes a null barcode and the card stays in the list. Any other exception escapes
            // to the outer catch, and then the whole list becomes empty.
            tokenManager.getOfflineCards().map { card ->
                val barcode = try {
                    tokenManager.requestOfflineBarcodeForCard(card.reference)
                } catch (ex: BCTokenException) {
                    null
                }
                val apBarcode = try {
                    tokenManager.requestOfflineApBarcodeForCard(card.reference)
                } catch (ex: BCTokenException) {
                    null
                }
                // Only the card reference and the offline value fill each BarcodeDto. For example,
                // card "C1" whose AP request fails gets BarcodeDto("C1", null, null, null, null,
                // null) as its second argument.
                card.toDto(
                    BarcodeDto(card.reference, barcode, null, null, null, null),
                    BarcodeDto(card.reference, apBarcode, null, null, null, null)
                )
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Failed to getOfflineCards.")
            emptyList()
        }

    /**
     * Tries to get a Barcode.
     * When online from backend.
     */
    suspend fun getOnlineCards(offlineCards: List<CardDto>): List<CardDto> {
        // Inactive cards skip both online requests and get null barcodes. For an active card, the
        // offline card with the same reference supplies its last barcode value; a card missing
        // from offlineCards sends null.
        return awaitCallback<List<BCCard>> { tokenManager.getCards(it) }.map { card ->
            val barcodeDto = if (card.isActive) {
                // For example, if offlineCards holds cardId "C1" whose barcode.long is "123", the
                // online request for reference "C1" receives "123" as lastRequestedBarcode.
                val lastRequestedBarcode =
                    offlineCards.firstOrNull { it.cardId == card.reference }?.barcode?.long
                awaitTryOrNull { getOnlineBarcode(card.reference, lastRequestedBarcode) }
            } else {
                null
            }
            // The AP barcode is fetched separately, through its own awaitTryOrNull, from the AP
            // value of the matching offline card.
            val apBarcodeDto = if (card.isActive) {
                val lastRequestedAPBarcode =
                    offlineCards.firstOrNull { it.cardId == card.reference }?.apBarcode?.long
                awaitTryOrNull { getOnlineApBarcode(card.reference, lastRequestedAPBarcode) }
            } else {
                null
            }
            card.toDto(barcodeDto, apBarcodeDto)
        }
    }

    /**
     * Matches on contractId rather than reference, unlike the card lists above. Only
     * BCTokenException is turned into null.
     */
    suspend fun findOnlineCard(cardId: String): BCCard? = try {
        awaitCallback<List<BCCard>> { tokenManager.getCards(it) }.firstOrNull { it.contractId == cardId }
    } catch (ex: BCTokenException) {
        null
    }

    suspend fun requestQrCodeInfo(info: String): String? =
        awaitTryOrNull { awaitCallback<String> { tokenManager.requestQrCodeInfo(info, it) } }

    /**
     * Without sdkHost in config, this returns false and does not ask the manager.
     */
    suspend fun hasOnboardedCards(): Boolean {
        return settingsRepository.config.sdkHost?.let { sdkHost ->
            awaitCallback<Boolean> { tokenManager.hasOnboardedCards(sdkHost, it) }
        } ?: false
    }

    /**
     * Returns null when no enrollment is stored for this reference.
     */
    fun getNfcEnrollment(cardReference: String): String? {
        return tokenManager.nfcEnrollments[cardReference]
    }

    suspend fun requestNfcOnboarding(cardReference: String): BCNfcOnboardingResponse? = try {
        awaitCallback<BCNfcOnboardingResponse> { tokenManager.requestNfcOnboarding(cardReference, it) }
    } catch (ex: Exception) {
        null
    }

    fun removeNfcEnrollment(cardReference: String) {
        // Builds a modified copy and assigns the whole map back through the property setter,
        // rather than changing the map the manager returned.
        tokenManager.nfcEnrollments = tokenManager.nfcEnrollments.toMutableMap().also {
            it.remove(cardReference)
        }
    }

    fun setNfcEnrollment(cardReference: String, nfcEnrollment: String) {
        // Uses the same copy-and-assign pattern as removeNfcEnrollment. An existing entry for the
        // reference is overwritten.
        tokenManager.nfcEnrollments = tokenManager.nfcEnrollments.toMutableMap().also {
            it[cardReference] = nfcEnrollment
        }
    }

    /**
     * There are three outcomes. true runs onSuccess and returns true. false runs onError and
     * returns false. An exception runs onError and returns null, so onError alone does not tell a
     * rejection from a failure.
     */
    suspend fun requestRemoveNfc(
        cardReference: String,
        onSuccess: () -> Unit,
        onError: () -> Unit,
    ): Boolean? {
        return try {
            val success = awaitCallback<Boolean> { tokenManager.requestRemoveNfc(cardReference, it) }
            if (success) onSuccess() else onError()
            success
        } catch (ex: Exception) {
            onError()
            null
        }
    }

    suspend fun requestAmountModifiers(qrCode: String): String? =
        awaitTryOrNull { awaitCallback<String> { tokenManager.requestAmountModifiers(qrCode, it) } }

    /**
     * A successful outcome that is not a Boolean, including null, resumes with
     * NullPointerException("Result is null"). Failures from the manager resume with their own
     * exception. The Boolean callbacks below repeat this pattern.
     */
    @Throws(BCTokenException::class)
    suspend fun approveMerchantToken(token: String): Boolean =
        suspendCancellableCoroutine { continuation ->
            val callback = object : ResultCallback<Boolean>() {
                override fun onOutcome(result: Result<Any>) {
                    result.fold(
                        onSuccess = { success ->
                            if (success is Boolean) {
                                continuation.resume(success)
                            } else {
                                continuation.resumeWithException(NullPointerException("Result is null"))
                            }
                        },
                        onFailure = { continuation.resumeWithException(it) },
                    )
                }
            }
            tokenManager.approveMerchantTokenRequest(token, callback)
        }

    /**
     * A successful outcome is cast with as?, so a non-String or null result returns null instead
     * of failing. Only a failed outcome throws.
     */
    @Throws(BCTokenException::class)
    suspend fun declineReuseableMerchantTokenRequest(
        recurringTokenId: String,
        uniqueRequestId: String,
    ): String? {
        return suspendCancellableCoroutine { continuation ->
            val callback = object : ResultCallback<String>() {
                override fun onOutcome(result: Result<Any>) {
                    result.fold(
                        onSuccess = { continuation.resume(it as? String?) },
                        onFailure = { continuation.resumeWithException(it) },
                    )
                }
            }
            tokenManager.declineReuseableMerchantTokenRequest(
                recurringTokenId,
                uniqueRequestId,
                callback
            )
        }
    }

    /**
     * Follows the same resumption rules as declineReuseableMerchantTokenRequest. payloadToSign is
     * forwarded unchanged, and a non-String success becomes null.
     */
    @Throws(BCTokenException::class)
    suspend fun confirmReuseableMerchantTokenRequest(
        recurringTokenId: String,
        uniqueRequestId: String,
        payloadToSign: String,
    ): String? =
        suspendCancellableCoroutine { continuation ->
            val callback = object : ResultCallback<String>() {
                override fun onOutcome(result: Result<Any>) {
                    result.fold(
                        onSuccess = { continuation.resume(it as? String?) },
                        onFailure = { continuation.resumeWithException(it) },
                    )
                }
            }
            tokenManager.confirmReuseableMerchantTokenRequest(
                recurringTokenId,
                uniqueRequestId,
                payloadToSign,
                callback
            )
        }

    /**
     * Uses the same checked Boolean resumption as approveMerchantToken.
     */
    @Throws(BCTokenException::class)
    suspend fun cancelMerchantToken(token: String): Boolean =
        suspendCancellableCoroutine { continuation ->
            val callback = object : ResultCallback<Boolean>() {
                override fun onOutcome(result: Result<Any>) {
                    result.fold(
                        onSuccess = { success ->
                            if (success is Boolean) {
                                continuation.resume(success)
                            } else {
                                continuation.resumeWithException(NullPointerException("Result is null"))
                            }
                        },
                        onFailure = { continuation.resumeWithException(it) },
                    )
                }
            }
            tokenManager.cancelMerchantTokenRequest(token, callback)
        }

    suspend fun requestCurrencyRate(targetCurrencyIsoCode: String): String? =
        awaitTryOrNull { awaitCallback<String> { tokenManager.requestCurrencyRate(targetCurrencyIsoCode, it) } }

    /**
     * A failed request yields a response with an empty suggestion list, so callers always receive
     * a BCAiMerchantSuggestionResponse.
     */
    suspend fun requestAiMerchantSuggestions(
        aiMerchantSuggestionsRequest: BCAiMerchantSuggestionsRequest,
    ): BCAiMerchantSuggestionResponse {
        return try {
            awaitCallback { tokenManager.requestAiMerchantSuggestions(aiMerchantSuggestionsRequest, it) }
        } catch (ex: Exception) {
            BCAiMerchantSuggestionResponse(emptyList())
        }
    }

    /**
     * The String reply is discarded; the call is made only for its effect on the manager's side.
     */
    suspend fun sendInAppNotificationAcknowledgement(rawPayload: LinkedHashMap<String, Any>) {
        awaitTryOrNull {
            awaitCallback<String> {
                tokenManager.sendInAppNotificationAcknowledgement(
                    rawPayload,
                    it
                )
            }
        }
    }

    suspend fun requestInAppNotifications(rawPayload: LinkedHashMap<String, Any>): String? =
        awaitTryOrNull { awaitCallback<String> { tokenManager.requestInAppNotifications(rawPayload, it) } }

    /**
     * Returns false in two cases: when sdkHost is missing, the early return skips the request, and
     * when the request throws any exception.
     */
    suspend fun sendTelemetryRequest(telemetryRequestDto: TelemetryRequestDto): Boolean {
        return try {
            val sdkHost = settingsRepository.config.sdkHost ?: return false
            awaitCallback<Boolean> {
                tokenManager.sendTelemetryRequest(
                    sdkHost,
                    telemetryRequestDto,
                    it
                )
            }
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * Only claimToken and nonce from the DTO are forwarded. Any failure gives null.
     */
    suspend fun requestVasAssertion(vasAssertionRequestDto: VasAssertionRequestDto): String? =
        try {
            awaitCallback<String> {
                tokenManager.requestVasAssertion(
                    vasAssertionRequestDto.claimToken,
                    vasAssertionRequestDto.nonce,
                    it
                )
            }
        } catch (ex: Exception) {
            null
        }

    /**
     * Whether biometrics are used follows the user's stored preference, as in unlock. Both PINs
     * are passed as UTF-8 bytes.
     */
    suspend fun changePin(oldPin: String, newPin: String): Boolean =
        awaitCallback {
            tokenManager.changePin(
                oldPin.toByteArray(),
                newPin.toByteArray(),
                userRepository.useBiometrics,
                it
            )
        }

    /**
     * identifier must parse as a Long; a non-numeric value throws NumberFormatException before
     * cancelPayment is reached. The manager takes identifier first and barcode second, the reverse
     * of this signature.
     */
    @Throws(BCTokenException::class)
    suspend fun cancelPayment(barcode: String, identifier: String): Boolean =
        suspendCancellableCoroutine { continuation ->
            val callback = object : ResultCallback<Boolean>() {
                override fun onOutcome(result: Result<Any>) {
                    result.fold(
                        onSuccess = { success ->
                            if (success is Boolean) {
                                continuation.resume(success)
                            } else {
                                continuation.resumeWithException(NullPointerException("Result is null"))
                            }
                        },
                        onFailure = { continuation.resumeWithException(it) },
                    )
                }
            }
            tokenManager.cancelPayment(
                identifier.toLong(),
                barcode,
                callback
            )
        }

    /**
     * Uses the same checked Boolean resumption as approveMerchantToken, and the same Long parsing
     * of identifier as cancelPayment.
     */
    @Throws(BCTokenException::class)
    suspend fun approvePayment(
        barcode: String,
        identifier: String,
        tipAmount: String,
    ): Boolean =
        suspendCancellableCoroutine { continuation ->
            val callback = object : ResultCallback<Boolean>() {
                override fun onOutcome(result: Result<Any>) {
                    result.fold(
                        onSuccess = { success ->
                            if (success is Boolean) {
                                continuation.resume(success)
                            } else {
                                continuation.resumeWithException(NullPointerException("Result is null"))
                            }
                        },
                        onFailure = { continuation.resumeWithException(it) },
                    )
                }
            }
            // A tip that is not a plain integer is sent as 0. For example, "250" becomes 250,
            // while "2.50" or "" becomes 0. identifier has no such fallback.
            val parsedTipAmount = try {
                tipAmount.toInt()
            } catch (ex: NumberFormatException) {
                0
            }
            tokenManager.approvePayment(
                identifier.toLong(),
                barcode,
                parsedTipAmount,
                callback
            )
        }

    /**
     * Uses the checked Boolean resumption. authorizationId and uniqueRequestId are passed through
     * unchanged.
     */
    @Throws(BCTokenException::class)
    suspend fun confirmDMSRequest(authorizationId: String, uniqueRequestId: String): Boolean =
        suspendCancellableCoroutine { continuation ->
            val callback = object : ResultCallback<Boolean>() {
                override fun onOutcome(result: Result<Any>) {
                    result.fold(
                        onSuccess = { success ->
                            if (success is Boolean) {
                                continuation.resume(success)
                            } else {
                                continuation.resumeWithException(NullPointerException("Result is null"))
                            }
                        },
                        onFailure = { continuation.resumeWithException(it) },
                    )
                }
            }
            tokenManager.confirmDMSRequest(
                authorizationId,
                uniqueRequestId,
                callback
            )
        }

    /**
     * Follows confirmDMSRequest for the decline path, with the same Boolean check.
     */
    @Throws(BCTokenException::class)
    suspend fun declineDMSRequest(authorizationId: String, uniqueRequestId: String): Boolean =
        suspendCancellableCoroutine { continuation ->
            val callback = object : ResultCallback<Boolean>() {
                override fun onOutcome(result: Result<Any>) {
                    result.fold(
                        onSuccess = { success ->
                            if (success is Boolean) {
                                continuation.resume(success)
                            } else {
                                continuation.resumeWithException(NullPointerException("Result is null"))
                            }
                        },
                        onFailure = { continuation.resumeWithException(it) },
                    )
                }
            }
            tokenManager.declineDMSRequest(
                authorizationId,
                uniqueRequestId,
                callback
            )
        }

    suspend fun requestCountries(): String? =
        awaitTryOrNull { awaitCallback<String> { tokenManager.requestCountries(it) } }

    suspend fun requestCountryConfig(isoCode: String): String? =
        awaitTryOrNull { awaitCallback<String> { tokenManager.requestCountryConfig(isoCode, it) } }

    /**
     * The success value is cast with a plain as, unlike the checked Boolean callbacks. Only the
     * qrcode and token of the scanned DTO are sent.
     */
    @Throws(BCTokenException::class)
    suspend fun processQrCode(qrCodeDto: ScannedQRCodeDto): BCTokenQRCodeResponse =
        suspendCancellableCoroutine { continuation ->
            val callback = object : ResultCallback<BCTokenQRCodeResponse>() {
                override fun onOutcome(result: Result<Any>) {
                    result.fold(
                        onSuccess = { continuation.resume(it as BCTokenQRCodeResponse) },
                        onFailure = { continuation.resumeWithException(it) },
                    )
                }
            }
            tokenManager.postQRCode(
                qrCodeDto.qrcode,
                qrCodeDto.token,
                callback
            )
        }

    fun deactivateBiometrics() = tokenManager.deactivateFingerprint()

    /**
     * Returning null on failure keeps an error apart from an empty list of suggestions.
     */
    suspend fun requestMerchantSuggestions(): List<MerchantSuggestionDto>? = try {
        awaitCallback<List<BCMerchantSuggestion>> { tokenManager.requestMerchantSuggestions(it) }
            .map { it.toDto() }
    } catch (ex: Exception) {
        null
    }

    /**
     * Falls back to a banners object with an empty list, so a failed request still returns a
     * value.
     */
    suspend fun requestMerchantSuggestionBanners(): BCMerchantSuggestionBanners = try {
        awaitCallback { tokenManager.requestMerchantSuggestionBanners(it) }
    } catch (ex: Exception) {
        BCMerchantSuggestionBanners(emptyList())
    }

    /**
     * Reads offlineCards, which requests both offline barcodes for every card before any clearing.
     * A card whose clear fails is logged and the loop continues. If offlineCards comes back empty,
     * nothing is cleared.
     */
    suspend fun clearOfflineApBarcodeForCards() = offlineCards.forEach {
        try {
            tokenManager.clearOfflineApBarcodeForCard(it.cardId)
        } catch (ex: BCTokenException) {
            Timber.e(ex, "Failed to clear offline ap barcode for card: ${it.cardId}")
        }
    }

    /**
     * Returns null whenever the manager holds no legal object.
     */
    val storedLegal get() = tokenManager.legal?.toDto()

    /**
     * Returns an empty list when no settings provider is set.
     */
    fun getCustomSettings(): List<BCCardMenuSectionItem> =
        providerRepository.settingsProvider?.getCustomSettings().orEmpty()

    /**
     * Defaults to false when the manager throws.
     */
    fun isExtendedTextProviderEnabled(): Boolean =
        try {
            tokenManager.isEnableExtendedCustomTextProvider()
        } catch (ex: Exception) {
            false
        }

    /**
     * Returns false when there is no UI config or when reading it throws.
     */
    fun isVasFullscreenEnabled(): Boolean =
        try {
            tokenManager.getUiSdkConfig()?.isVasFullscreenEnabled ?: false
        } catch (ex: Exception) {
            false
        }

    val hasSuggestionsEnabled: Boolean
        get() = try {
            tokenManager.getUiSdkConfig()?.hasSuggestionsEnabled ?: false
        } catch (ex: Exception) {
            false
        }

    fun isUnlocked() = tokenManager.isUnlocked

    /**
     * Every exception maps to BCCardMenu(null, null), so loadSettings does not throw on a failed
     * request.
     */
    private suspend fun fetchCardMenu(): BCCardMenu = try {
        awaitCallback<BCCardMenu> { tokenManager.requestCardMenus(it) }
    } catch (_: Exception) {
        BCCardMenu(null, null)
    }

    /**
     * Locks first, like unlock, then shows the prompt on the given activity. The title, message
     * and cancel label come from providerRepository, and the second prompt field is an empty
     * string.
     */
    @Throws(BCTokenException::class)
    suspend fun unlockWithBiometrics(activity: FragmentActivity): Boolean {
        tokenManager.lock()
        return suspendCancellableCoroutine { continuation ->
            tokenManager.unlockWithBiometric(
                activity,
                BCBiometricPromptInfo(
                    providerRepository.getString(BiometricsTitleSelector),
                    "",
                    providerRepository.getString(BiometricsMessageSelector),
                    providerRepository.getString(CommonButtonCancelMapper)
                ),
                object : ResultCallback<Boolean>() {
                    override fun onOutcome(result: Result<Any>) {
                        result.fold(
                            onSuccess = { success ->
                                if (success is Boolean) {
                                    continuation.resume(success)
                                } else {
                                    continuation.resumeWithException(NullPointerException("Result is null"))
                                }
                            },
                            onFailure = { continuation.resumeWithException(it) },
                        )
                    }
                },
            )
        }
    }

    /**
     * Always passes true for biometrics, whatever the user's stored preference, unlike unlock.
     */
    @Throws(BCTokenException::class)
    suspend fun unlockToActivateBiometrics(pinCode: String): Boolean {
        tokenManager.lock()
        return awaitCallback { tokenManager.unlockWithPin(pinCode.toByteArray(), true, it) }
    }

    /**
     * The when covers both BCSdkState values without an else branch, so each state maps to exactly
     * one SdkState.
     */
    fun getSdkState(): SdkState = when (tokenManager.state) {
        BCSdkState.SDK_NEW -> SdkState.NEW
        BCSdkState.SDK_REGISTERED -> SdkState.REGISTERED
    }

    /**
     * Colors become hex strings without alpha, and unset colors stay null. When a video URL is
     * set, runBlocking makes the getter wait for the Base64 encoding, and each read encodes the
     * video again.
     */
    val welcomeConfig: WelcomeConfigDto
        get() {
            val welcomeTheme = WelcomeThemeDto(
                null,
                settingsRepository.config.welcomePagePrimaryColor?.toHexColorStringWithoutAlpha(
                    true
                ),
                settingsRepository.config.welcomePageSecondaryColor?.toHexColorStringWithoutAlpha(
                    true
                ),
                null
            )
            val video = settingsRepository.config.welcomePageVideo?.let { videoUrl ->
                runBlocking {
                    context.encodeVideoAtUrlToBase64(
                        videoUrl
                    )
                }
            }
            val isLooping = settingsRepository.config.isVideoLooping
            val isAutoplaying = settingsRepository.config.isVideoAutoPlaying
            return WelcomeConfigDto(
                theme = welcomeTheme,
                customVideo = video,
                isVideoLooping = isLooping,
                isVideoAutoPlaying = isAutoplaying
            )
        }

    /**
     * Each token manager query that may throw is wrapped on its own, so one failing field falls
     * back to a default without losing the rest: pinLength becomes 0 and privatraId becomes "".
     * Flags compared with != false treat a null value as enabled, while hasSuggestionsEnabled
     * defaults to false.
     */
    val sdkHostConfig: SdkHostConfigDto
        get() {
            val pinLength = try {
                tokenManager.getPinLength()
            } catch (ex: Exception) {
                null
            }

            // Constructed with a null first argument. Only its three status readers are used
            // below, each given context.
            val permissionServiceImpl = PermissionServiceImpl(null, userRepository, settingsRepository)

            val privaTraId = try {
                tokenManager.getPrivaTraID()
            } catch (ex: Exception) {
                null
            }
            val showDefaultCard = try {
                tokenManager.isShowDefaultCard()
            } catch (ex: Exception) {
                null
            }
            val sdkUiConfig = try {
                tokenManager.getUiSdkConfig()
            } catch (ex: Exception) {
                null
            }

            // A new SDK reports 0 without querying the manager's failed-unlock counter.
            val failedAttempts =
                if (tokenManager.state == BCSdkState.SDK_NEW) 0 else tokenManager.getNumOfFailedUnlocks()

            val applicationName = context.getApplicationName()
            // removeSuffix changes the literal only if it ends in "-SNAPSHOT"; otherwise the
            // string is used as is.
            val sdkVersion = "7.2.55".removeSuffix("-SNAPSHOT")
            val darkMode = settingsRepository.isDarkMode
            // true when any custom layout provider is set.
            val customLayout = providerRepository.customLayoutProvider != null

            return SdkHostConfigDto(
                appName = applicationName,
                sdkVersion = sdkVersion,
                platform = "android",
                deviceInfo = DeviceInfo.deviceType,
                pinLength = pinLength ?: 0,
                environment = tokenManager.environment.name.lowercase(Locale.ROOT),
                isDarkThemeEnabled = darkMode,
                sdkState = getSdkState(),
                privatraId = privaTraId ?: "",
                isDefaultCardEnabled = showDefaultCard != false,
                isCardBorderEnabled = sdkUiConfig?.isCardBoarder != false,
                isVasEnabled = sdkUiConfig?.isVasView != false,
                isCardHeaderEnabled = sdkUiConfig?.isCardHeader != false,
                isCardCameraButtonEnabled = sdkUiConfig?.isCardHeaderCameraButton != false,
                isCardSettingsButtonEnabled = sdkUiConfig?.isCardHeaderOverflowMenu != false,
                isExtendedTextProviderEnabled = isExtendedTextProviderEnabled(),
                hasCustomLayoutProvider = customLayout,
                hasWelcomePageEnabled = settingsRepository.config.enableWelcomePage,
                hasLegalPageEnabled = settingsRepository.config.enableLegalPage,
                hasLegalContentUpdate = tokenManager.legal != null,
                openSettingsOnUnlock = settingsRepository.config.openSettingsOnUnlock,
                hasTouchIdSupport = tokenManager.isFingerprintAvailable,
                hasBiometricsSupport = tokenManager.isFingerprintAvailable,
                hasFaceIdSupport = false,
                isBiometricsEnabled = userRepository.useBiometrics,
                isVibrationEnabled = userRepository.canVibrate,
                isSoundEnabled = userRepository.canPlaySound,
                numberOfFailedUnlocks = failedAttempts,
                numberOfMaximumUnlockAttempts = tokenManager.numOfMaxUnlockAttempts,
                notificationPermission = permissionServiceImpl.notificationPermissionStatus(context),
                cameraPermission = permissionServiceImpl.cameraPermissionStatus(context),
                locationPermission = permissionServiceImpl.locationPermissionStatus(context),
                nfcPermission = if (providerRepository.customNfcProvider != null) PermissionResultTypeDto.ACCEPTED else PermissionResultTypeDto.NOT_SUPPORTED,
                language = settingsRepository.currentLanguage.toDto(),
                mode = userRepository.pinHandlingMode.toDto(),
                isVasFullscreenEnabled = isVasFullscreenEnabled(),
                isVasLocalPushNotificationSupported = true,
                hasSuggestionsEnabled = sdkUiConfig?.hasSuggestionsEnabled ?: false,
                isClassicTabEnabled = rendererRepository.isClassicTabEnabled,
                isSuggestionTabEnabled = rendererRepository.isSuggestionTabEnabled,
                isLocationEnabled = locationService.isLocationServiceEnabled,
                isSuccessfulResetNotificationEnabled = settingsRepository.config.isSuccessfulResetNotificationEnabled,
                isPreciseLocationEnabled = locationService.isPreciseLocationEnabled,
                isDefaultPaymentApp = providerRepository.customNfcProvider?.checkIsDefaultPaymentApp()
                    ?: false,
                currentIsoCountryCode = BCNetworkUtil.getCountryCode(context),
                displayConfig = uiStateRepository.displayConfig.updateAndGet {
                    // Reading this property writes to shared state: updateAndGet stores the
                    // context-updated display config in the repository's flow and returns that new
                    // value.
                    it.update(context)
                },
                domain = settingsRepository.config.domain.toDomainType(),
                isPrepaidSupported = sdkUiConfig?.isPrepaidSupported,
                isTravelWalletSupported = sdkUiConfig?.isTravelWalletSupported,
            )
        }

    /**
     * Sends the last known value and converts the reply with toDto(cardId), so the DTO carries the
     * requested card id.
     */
    private suspend fun getOnlineBarcode(cardId: String, lastRequestedBarcode: String?): BarcodeDto =
        awaitCallback<BCBarcode> { tokenManager.requestOnlineBarcodeForCard(cardId, lastRequestedBarcode, it) }
            .toDto(cardId)

    /**
     * Public, unlike getOnlineBarcode, but works the same way except that it requests the AP
     * barcode.
     */
    suspend fun getOnlineApBarcode(cardId: String, lastRequestedApBarcode: String?): BarcodeDto =
        awaitCallback<BCBarcode> { tokenManager.requestOnlineApBarcodeForCard(cardId, lastRequestedApBarcode, it) }
            .toDto(cardId)
}
