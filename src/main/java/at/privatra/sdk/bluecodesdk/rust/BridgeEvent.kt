/*
 * Defines a closed set of events, each tagged with a fixed integer code in value, and rebuilds a
 * typed event from an incoming code and its string payload. The companion's valueOf is the only
 * builder shown. It switches on the code and either returns a shared singleton, wraps the raw
 * payload, parses the payload as a boolean, or decodes it as JSON through fromJsonToClass into a
 * DTO. In branches wrapped in try, any Exception during decoding is logged through Timber and
 * turned into an UnknownEvent that holds the untouched payload; a code without a branch also
 * becomes UnknownEvent. Adding an event takes both a subtype with an unused code and a matching
 * branch in valueOf, because neither is derived from the other.
 */
package at.privatra.sdk.bluecodesdk.rust

import at.privatra.sdk.bluecodesdk.rust.dtos.AuthorisationApprovedDto
import at.privatra.sdk.bluecodesdk.rust.dtos.AuthorisationCanceledDto
import at.privatra.sdk.bluecodesdk.rust.dtos.CancelLocalPushNotificationDto
import at.privatra.sdk.bluecodesdk.rust.dtos.ComponentLayoutSizeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.CountryCodeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.CustomLayoutComponentDto
import at.privatra.sdk.bluecodesdk.rust.dtos.CustomMenuSectionItemDto
import at.privatra.sdk.bluecodesdk.rust.dtos.DatabaseConnectionDto
import at.privatra.sdk.bluecodesdk.rust.dtos.HapticFeedbackDto
import at.privatra.sdk.bluecodesdk.rust.dtos.InAppNotificationAcknowledgementDto
import at.privatra.sdk.bluecodesdk.rust.dtos.InAppNotificationRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.LocalPushNotificationDto
import at.privatra.sdk.bluecodesdk.rust.dtos.LocationConfigDto
import at.privatra.sdk.bluecodesdk.rust.dtos.MerchantTokenApprovedDto
import at.privatra.sdk.bluecodesdk.rust.dtos.MerchantTokenCanceledDto
import at.privatra.sdk.bluecodesdk.rust.dtos.NativeUiTranslationProviderDto
import at.privatra.sdk.bluecodesdk.rust.dtos.NfcRequestInfoDto
import at.privatra.sdk.bluecodesdk.rust.dtos.OpenBottomSheetDto
import at.privatra.sdk.bluecodesdk.rust.dtos.OpenSystemSettingsDto
import at.privatra.sdk.bluecodesdk.rust.dtos.PaymentApprovedDto
import at.privatra.sdk.bluecodesdk.rust.dtos.PaymentCanceledDto
import at.privatra.sdk.bluecodesdk.rust.dtos.PermissionRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.QrCodeInfoRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.RemoteAiMerchantSuggestionsRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.RequestAmountModifiersDto
import at.privatra.sdk.bluecodesdk.rust.dtos.ReuseableMerchantTokenDto
import at.privatra.sdk.bluecodesdk.rust.dtos.ScannedQRCodeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SdkSessionDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SetVasDragHandlerHeightDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SetVasFullscreenDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SetupNewPinDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SetupPinDto
import at.privatra.sdk.bluecodesdk.rust.dtos.TelemetryRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.TrackingEventDto
import at.privatra.sdk.bluecodesdk.rust.dtos.TrackingEventTypesDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.fromJsonToClass
import at.privatra.sdk.bluecodesdk.rust.models.WebViewResourceType

import timber.log.Timber

/**
 * value is the integer code of the subtype, and the codes declared here are all distinct. When a
 * branch succeeds, valueOf returns the subtype whose value equals the code it was given. Events
 * without state are singletons, so they can be compared by identity. Events with a payload are
 * plain classes, not data classes, so == between two of them compares references rather than
 * payload contents.
 */
sealed class BridgeEvent(val value: Int) {
    data object ResetPrivatra : BridgeEvent(10)
    data object GetDebugState : BridgeEvent(3)
    object RequestSettings : BridgeEvent(15)
    data object RequestOnlineCards : BridgeEvent(7)
    data object RequestOfflineCards : BridgeEvent(6)
    data object AcceptLegalAgreement : BridgeEvent(27)
    data object RequestNetworkConnectivityType : BridgeEvent(28)
    data object CloseBottomSheet : BridgeEvent(9)
    data object RequestPinChange : BridgeEvent(32)
    data object UnlockWithBiometrics : BridgeEvent(35)
    data object PinViewDidMount : BridgeEvent(49)
    data object RequestLockSdk : BridgeEvent(44)
    /**
     * A handler receives WebViewResourceType.UNKNOWN in resourceType whenever the payload names no
     * known type. Code 21 therefore never yields UnknownEvent, because it always builds this
     * subtype.
     */
    class EstablishedEventSubscriptions(val resourceType: WebViewResourceType) : BridgeEvent(21)
    data object SdkReload : BridgeEvent(54)
    /**
     * Holds the value field of the decoded SetVasFullscreenDto, not the DTO itself. Code 55 gives
     * UnknownEvent instead when the payload doesn't decode.
     */
    class SetVasFullscreen(val payload: Boolean) : BridgeEvent(55)
    /**
     * Uses the same unwrapping as SetVasFullscreen: the Int is the value field of a
     * SetVasDragHandlerHeightDto decoded from code 56.
     */
    class SetVasDragHandlerHeight(val height: Int) : BridgeEvent(56)
    data object RequireNewBluecodes : BridgeEvent(57)
    data object RequestHasOnboardedCard : BridgeEvent(60)
    data object CardsWillExpire : BridgeEvent(80)
    data object RequestLegalConfig : BridgeEvent(81)
    data object RequestVasUrl : BridgeEvent(94)
    data object RequestCountries : BridgeEvent(95)
    data object RequestInitialiseNfcWallet : BridgeEvent(89)
    data object RequestMerchantSuggestions : BridgeEvent(64)
    data object RequestRemoteMerchantSuggestions : BridgeEvent(67)
    data object RequestMerchantSuggestionBanners : BridgeEvent(79)
    data object SaveCurrentRendererTabId : BridgeEvent(69)
    data object OpenInAppNotificationInbox : BridgeEvent(105)

    /**
     * Code 0 keeps its payload exactly as received, with no parsing, so an ErrorEvent stays
     * distinct from the UnknownEvent fallback even though both carry a raw string.
     */
    class ErrorEvent(val payload: String) : BridgeEvent(0)
    /**
     * Returned for code 1, for codes without a branch, and for every caught decode failure. Its
     * value is therefore always 1, and the code that was originally received is lost. Only the raw
     * payload survives for diagnosis, so something built from code 8 that failed to decode looks
     * the same as a genuine code 1.
     */
    class UnknownEvent(val payload: String) : BridgeEvent(1)
    class SetDebugState(val payload: String) : BridgeEvent(2)
    /**
     * Flattened from SetupPinDto: valueOf copies pin and enableBiometrics out of the decoded DTO,
     * and the event does not keep the DTO.
     */
    class SetupPin(val pin: String, val enableBiometrics: Boolean) : BridgeEvent(4)
    class EnterPin(val payload: String) : BridgeEvent(5)
    /**
     * Code 11 parses with toBoolean, which is lenient. "true" in any letter case gives true, and
     * every other string gives false, so this branch cannot throw. For example, "TRUE" gives true
     * and "yes" gives false.
     */
    class RequestTutorialData(val payload: Boolean) : BridgeEvent(11)
    class ProcessQrCode(val payload: ScannedQRCodeDto) : BridgeEvent(12)
    class PaymentApproved(val payload: PaymentApprovedDto) : BridgeEvent(13)
    class PaymentCanceled(val payload: PaymentCanceledDto) : BridgeEvent(14)
    class SaveCurrentCardIndex(val payload: String) : BridgeEvent(16)
    data object MountVasWebView : BridgeEvent(17)
    data object UnmountVasWebView : BridgeEvent(18)
    data object HideVasWebView : BridgeEvent(19)
    data object ShowVasWebView : BridgeEvent(20)
    class SetComponentLayoutSize(val payload: ComponentLayoutSizeDto) : BridgeEvent(22)
    /**
     * Codes 23 to 26 use toBooleanStrict, which accepts only exactly "true" or "false". Anything
     * else, such as "True" or " true", throws IllegalArgumentException. These branches have no
     * try, so the exception leaves valueOf instead of becoming UnknownEvent.
     */
    class ShouldEnableSound(val payload: Boolean) : BridgeEvent(23)
    class ShouldEnableVibration(val payload: Boolean) : BridgeEvent(24)
    class ShouldEnableFaceId(val payload: Boolean) : BridgeEvent(25)
    class ShouldEnableTouchId(val payload: Boolean) : BridgeEvent(26)
    class OpenExternalBrowser(val externalUrl: String) : BridgeEvent(29)
    /**
     * Code 30 is parsed like the ShouldEnable flags, so a payload other than exact "true" or
     * "false" throws out of valueOf.
     */
    class CanPayResult(val payload: Boolean) : BridgeEvent(30)
    class RemoveCard(val cardId: String) : BridgeEvent(31)
    /**
     * Unlike the other ShouldEnable flags, code 33 keeps its payload as a raw string; valueOf does
     * not parse it as a boolean.
     */
    class ShouldEnableBiometrics(val payload: String) : BridgeEvent(33)
    class RequestActionAuthorization(val payload: String) : BridgeEvent(34)
    class SetNativeUiTranslationProvider(val payload: NativeUiTranslationProviderDto) :
        BridgeEvent(37)

    /**
     * Flattened from SetupNewPinDto by copying oldPin and newPin. If code 38 fails to decode, the
     * result is UnknownEvent and neither pin is kept in a typed field.
     */
    class SetNewPin(val oldPin: String, val newPin: String) : BridgeEvent(38)
    class OpenBottomSheet(val payload: OpenBottomSheetDto) : BridgeEvent(8)
    class MerchantTokenApproved(val payload: MerchantTokenApprovedDto) : BridgeEvent(39)
    class MerchantTokenCanceled(val payload: MerchantTokenCanceledDto) : BridgeEvent(40)
    /**
     * When valueOf builds this event, payload.eventType is never null. A missing type is replaced
     * with UNKNOWN_TRACKING_EVENT_TYPE before wrapping.
     */
    class SendTrackingEvent(val payload: TrackingEventDto) : BridgeEvent(45)
    class CustomSettingsItemClicked(val payload: CustomMenuSectionItemDto) : BridgeEvent(47)
    class SetDatabaseConnectionResult(val payload: DatabaseConnectionDto) : BridgeEvent(71)
    class SendLocalPushNotification(val payload: LocalPushNotificationDto) : BridgeEvent(48)
    class MountCustomLayoutComponent(val payload: CustomLayoutComponentDto) : BridgeEvent(50)
    class UnmountCustomLayoutComponent(val payload: CustomLayoutComponentDto) : BridgeEvent(51)
    class ShowCustomLayoutComponent(val payload: CustomLayoutComponentDto) : BridgeEvent(52)
    class HideCustomLayoutComponent(val payload: CustomLayoutComponentDto) : BridgeEvent(53)
    class RequestPermission(val payload: PermissionRequestDto) : BridgeEvent(46)
    class SetVasDeepLink(val payload: String) : BridgeEvent(58)
    class SetSettingsDeepLink(val payload: String) : BridgeEvent(59)
    class AuthorisationApproved(val payload: AuthorisationApprovedDto) : BridgeEvent(62)
    class AuthorisationCanceled(val payload: AuthorisationCanceledDto) : BridgeEvent(61)
    class RequestCurrentLocation(val payload: LocationConfigDto) : BridgeEvent(63)
    class SendTelemetryRequest(val payload: TelemetryRequestDto) : BridgeEvent(65)
    class AddTelemetryEvent(val payload: String) : BridgeEvent(72)
    class SetVasMerchant(val payload: String) : BridgeEvent(66)
    class SetCurrentContractInfo(val payload: String) : BridgeEvent(68)
    class DebugLog(val payload: String) : BridgeEvent(70)
    /**
     * Each NFC request for codes 73 to 78 decodes an NfcRequestInfoDto, but only its cardId string
     * reaches the event. Other fields of that DTO are not carried.
     */
    class RequestSetupNfcOnboarding(val cardId: String) : BridgeEvent(73)
    class RequestCancelNfcOnboarding(val cardId: String) : BridgeEvent(74)
    class RequestNfcPayment(val cardId: String) : BridgeEvent(75)
    class RequestCancelNfcPayment(val cardId: String) : BridgeEvent(76)
    class RequestRemoveNfcPayment(val cardId: String) : BridgeEvent(77)
    class RequestNfcCardInfo(val cardId: String) : BridgeEvent(78)
    class CancelLocalPushNotification(val payload: CancelLocalPushNotificationDto) :
        BridgeEvent(82)

    class SetVasHostConfig(val payload: String) : BridgeEvent(83)
    class RequestSdkSettings(val payload: String) : BridgeEvent(84)
    class OpenSystemSettings(val payload: OpenSystemSettingsDto) : BridgeEvent(85)
    class SetSdkSettings(val payload: String) : BridgeEvent(86)
    class RequestShortcutConfig(val payload: String) : BridgeEvent(87)
    class SaveShortcutConfig(val payload: String) : BridgeEvent(88)
    class RequestRemoteAiMerchantSuggestions(val payload: RemoteAiMerchantSuggestionsRequestDto) :
        BridgeEvent(90)

    class ExecuteHapticFeedback(val payload: HapticFeedbackDto) : BridgeEvent(91)
    /**
     * Code 101 passes its payload through unchanged, while most of the neighbouring codes decode a
     * DTO.
     */
    class BluescanEvent(val payload: String) : BridgeEvent(101)
    class ReuseableMerchantTokenConfirmed(val payload: ReuseableMerchantTokenDto) : BridgeEvent(92)
    class ReuseableMerchantTokenCanceled(val payload: ReuseableMerchantTokenDto) : BridgeEvent(93)
    /**
     * Codes 96, 97 and 98 all decode the same CountryCodeDto, so only the subtype chosen by the
     * code tells these three events apart.
     */
    class RequestCountryConfig(val payload: CountryCodeDto) : BridgeEvent(96)
    class RequestCurrencyExchangeRate(val payload: CountryCodeDto) : BridgeEvent(97)
    class SetCountryCode(val payload: CountryCodeDto) : BridgeEvent(98)
    /**
     * SetOfflineCountryConfig uses 100 and RequestOfflineCountryConfig uses 99. Declaration order
     * here doesn't follow code order, and only the numbers matter to valueOf.
     */
    class SetOfflineCountryConfig(val payload: String) : BridgeEvent(100)
    class RequestOfflineCountryConfig(val payload: String) : BridgeEvent(99)
    class RequestQrCodeInfo(val payload: QrCodeInfoRequestDto) : BridgeEvent(102)
    class RequestInAppNotifications(val payload: InAppNotificationRequestDto) : BridgeEvent(103)
    class SendInAppNotificationAcknowledgement(val payload: InAppNotificationAcknowledgementDto) :
        BridgeEvent(104)
    /**
     * RequestSdkSession keeps its payload as a raw string, while its counterpart SetSdkSession
     * decodes an SdkSessionDto.
     */
    class RequestSdkSession(val payload: String) : BridgeEvent(106)
    class SetSdkSession(val payload: SdkSessionDto) : BridgeEvent(107)
    class SetLastPaymentDetails(val payload: String) : BridgeEvent(108)
    class GetLastPaymentDetails(val payload: String) : BridgeEvent(109)
    class RequestAmountModifiers(val payload: RequestAmountModifiersDto): BridgeEvent(110)

    companion object {
        // Maps an integer code and its string payload to an event. Each code's branch decides how
        // payload is used: ignored for singletons, passed raw, parsed as a boolean, or
        // JSON-decoded. A code with no branch, such as 36, 41 to 43, any negative number or
        // anything above 110, reaches else and becomes UnknownEvent. For example, valueOf(9, "x")
        // returns CloseBottomSheet and ignores "x". If decoding throws for valueOf(8, p), the
        // result is UnknownEvent(p) with value 1.
        fun valueOf(type: Int, payload: String): BridgeEvent {
            return when (type) {
                // Code 0 is mapped explicitly, so an error reported with a code yields ErrorEvent
                // rather than falling into the generic UnknownEvent path.
                0 -> ErrorEvent(payload)
                 1 -> UnknownEvent(payload)
                 2 -> SetDebugState(payload = payload)
                 3 -> GetDebugState
                // Each try here is an expression whose value is either the built event or the
                // catch block's UnknownEvent. Because the catch takes Exception, a Throwable that
                // is not an Exception, such as an Error, is not caught and propagates out of
                // valueOf.
                4 -> try {
                    val decodedPayload = payload.fromJsonToClass(SetupPinDto::class.java)
                    SetupPin(
                        pin = decodedPayload.pin,
                        enableBiometrics = decodedPayload.enableBiometrics
                    )
                } catch (e: Exception) {
                    // Only the fixed message is logged; the payload is preserved in the
                    // UnknownEvent returned on the next line.
                    Timber.e("Failed to decode SetupPinDto.")
                    UnknownEvent(payload)
                }
                5 -> EnterPin(payload)
                6 -> RequestOfflineCards
                7 -> RequestOnlineCards
                8 -> try {
                    OpenBottomSheet(payload.fromJsonToClass(OpenBottomSheetDto::class.java))
                } catch (e: Exception) {
                    Timber.e("Failed to decode OpenBottomSheetDto.")
                    UnknownEvent(payload)
                }
                9 -> CloseBottomSheet
                10 -> ResetPrivatra
                // This is the only boolean branch using lenient parsing, so a malformed flag for
                // code 11 silently becomes false instead of failing.
                11 -> RequestTutorialData(payload = payload.toBoolean())
                12 -> try {
                    ProcessQrCode(payload.fromJsonToClass(ScannedQRCodeDto::class.java))
                } catch (e: Exception) {
                    Timber.e("Failed to decode ScannedQRCodeDto.")
                    UnknownEvent(payload)
                }
                13 -> try {
                    PaymentApproved(payload.fromJsonToClass(PaymentApprovedDto::class.java))
                } catch (e: Exception) {
                    Timber.e("Failed to decode PaymentConfirmationDto.")
                    UnknownEvent(payload)
                }
                14 -> try {
                    PaymentCanceled(payload.fromJsonToClass(PaymentCanceledDto::class.java))
                } catch (e: Exception) {
                    Timber.e("Failed to decode PaymentCancelDto.")
                    UnknownEvent(payload)
                }
                15 -> RequestSettings
                16 -> SaveCurrentCardIndex(payload)
                17 -> MountVasWebView
                18 -> UnmountVasWebView
                19 -> HideVasWebView
                20 -> ShowVasWebView
                // Code 21 has no try. Lowercasing happens before the lookup, and the elvis
                // fallback replaces a null lookup result with UNKNOWN, so an unrecognised name
                // still produces EstablishedEventSubscriptions.
                21 -> {
                    val resourceType = WebViewResourceType.firstOrNull(payload.lowercase())
                        ?: WebViewResourceType.UNKNOWN
                    EstablishedEventSubscriptions(resourceType)
                }
                22 -> try {
                    SetComponentLayoutSize(payload.fromJsonToClass(ComponentLayoutSizeDto::class.java))
                } catch (e: Exception) {
                    Timber.e("Failed to decode ComponentLayoutSizeDto.")
                    UnknownEvent(payload)
                }
                // For example, payload "false" gives ShouldEnableSound(false), but "FALSE" throws
                // IllegalArgumentException out of valueOf.
                23 -> ShouldEnableSound(payload = payload.toBooleanStrict())
                24 -> ShouldEnableVibration(payload = payload.toBooleanStrict())
                25 -> ShouldEnableFaceId(payload = payload.toBooleanStrict())
                26 -> ShouldEnableTouchId(payload = payload.toBooleanStrict())
                27 -> AcceptLegalAgreement
                28 -> RequestNetworkConnectivityType
                29 -> OpenExternalBrowser(payload)
                // This strict parse sits outside any try, so a caller passing code 30 with an
                // unexpected payload must handle the exception itself.
                30 -> CanPayResult(payload.toBooleanStrict())
                31 -> RemoveCard(payload)
                32 -> RequestPinChange
                33 -> ShouldEnableBiometrics(payload)
                34 -> RequestActionAuthorization(payload)
                35 -> UnlockWithBiometrics
                // Code 36 has no branch and falls through to else, giving UnknownEvent.
                37 -> try {
                    SetNativeUiTranslationProvider(
                        payload.fromJsonToClass(NativeUiTranslationProviderDto::class.java)
                    )
                } catch (e: Exception) {
                    Timber.e("Failed to decode NativeUiTranslationProviderDto.")
                    UnknownEvent(payload)
                }
                38 -> try {
                    val decodedPayload = payload.fromJsonToClass(SetupNewPinDto::class.java)
                    SetNewPin(
                        oldPin = decodedPayload.oldPin,
                        newPin = decodedPayload.newPin
                    )
                } catch (e: Exception) {
                    Timber.e("Failed to decode SetupNewPinDto.")
                    UnknownEvent(payload)
                }
                39 -> try {
                    MerchantTokenApproved(payload.fromJsonToClass(MerchantTokenApprovedDto::class.java))
                } catch (e: Exception) {
                    Timber.e("Failed to decode MerchantTokenApprovedDto.")
                    UnknownEvent(payload)
                }
                40 -> try {
                    MerchantTokenCanceled(payload.fromJsonToClass(MerchantTokenCanceledDto::class.java))
                } catch (e: Exception) {
                    Timber.e("Failed to decode MerchantTokenCanceledDto.")
                    UnknownEvent(payload)
                }
                // Codes 41 to 43 have no branch and also reach else.
                44 -> RequestLockSdk
                45 -> try {
                    val payloadDto = payload.fromJsonToClass(TrackingEventDto::class.java)
                    SendTrackingEvent(
                        if (payloadDto.eventType == null) {
                            payloadDto.copy(eventType = TrackingEventTypesDto.UNKNOWN_TRACKING_EVENT_TYPE)
                        } else {
                            payloadDto
                        }
                    )
                } catch (e: Exception) {
                    Timber.e("Failed to decode TrackingEventDto.")
                    UnknownEvent(payload)
                }
                46 -> try {
                    RequestPermission(payload.fromJsonToClass(PermissionRequestDto::class.java))
                } catch (e: Exception) {
                    Timber.e("Failed to decode PermissionRequestDto.")
                    UnknownEvent(payload)
                }
                47 -> try {
                    CustomSettingsItemClicked(payload.fromJsonToClass(CustomMenuSectionItemDto::class.java))
                } catch (e: Exception) {
                    Timber.e("Failed to decode CustomMenuSectionItemDto.")
                    UnknownEvent(payload)
                }
                48 -> try {
                    SendLocalPushNotification(payload.fromJsonToClass(LocalPushNotificationDto::class.java))
                } catch (e: Exception) {
                    // From code 48 onward, catch blocks call the failure helper, which logs the
                    // message and returns UnknownEvent(payload). The outcome is the same as the
                    // inline Timber.e blocks used for the lower codes.
                    Timber.failure("Failed to decode SendLocalPushNotification", payload)
                }
                49 -> PinViewDidMount
                // Codes 50 to 53 decode the same CustomLayoutComponentDto and use the same log
                // message. Only the chosen subtype records whether the component is mounted,
                // unmounted, shown or hidden.
                50 -> try {
                    MountCustomLayoutComponent(payload.fromJsonToClass(CustomLayoutComponentDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode CustomLayoutComponent", payload)
                }
                51 -> try {
                    UnmountCustomLayoutComponent(payload.fromJsonToClass(CustomLayoutComponentDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode CustomLayoutComponent", payload)
                }
                52 -> try {
                    ShowCustomLayoutComponent(payload.fromJsonToClass(CustomLayoutComponentDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode CustomLayoutComponent", payload)
                }
                53 -> try {
                    HideCustomLayoutComponent(payload.fromJsonToClass(CustomLayoutComponentDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode CustomLayoutComponent", payload)
                }
                54 -> SdkReload
                // The decoded DTO is only a wrapper; its value field becomes the event's Boolean,
                // and the DTO is discarded.
                55 -> try {
                    val decodedValue = payload.fromJsonToClass(SetVasFullscreenDto::class.java)
                    SetVasFullscreen(decodedValue.value)
                } catch (e: Exception) {
                    Timber.failure("Failed to decode SetVasFullscreen", payload)
                }
                56 -> try {
                    // This mirrors code 55: only the Int value field of the decoded wrapper is
                    // kept.
                    val decodedValue = payload.fromJsonToClass(SetVasDragHandlerHeightDto::class.java)
                    SetVasDragHandlerHeight(decodedValue.value)
                } catch (e: Exception) {
                    Timber.failure("Failed to decode SetVasDragHandlerHeight", payload)
                }
                57 -> RequireNewBluecodes
                // The deep-link strings for codes 58 and 59 are passed through exactly as
                // received.
                58 -> SetVasDeepLink(payload)
                59 -> SetSettingsDeepLink(payload)
                60 -> RequestHasOnboardedCard
                61 -> try {
                    AuthorisationCanceled(payload.fromJsonToClass(AuthorisationCanceledDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode AuthorisationCanceledDto", payload)
                }
                62 -> try {
                    AuthorisationApproved(payload.fromJsonToClass(AuthorisationApprovedDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode AuthorisationApprovedDto", payload)
                }
                63 -> try {
                    RequestCurrentLocation(payload.fromJsonToClass(LocationConfigDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode LocationConfigDto", payload)
                }
                64 -> RequestMerchantSuggestions
                65 -> try {
                    SendTelemetryRequest(payload.fromJsonToClass(TelemetryRequestDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode TelemetryRequestDto", payload)
                }
                66 -> SetVasMerchant(payload)
                67 -> RequestRemoteMerchantSuggestions
                68 -> SetCurrentContractInfo(payload)
                69 -> SaveCurrentRendererTabId
                70 -> DebugLog(payload)
                71 -> try {
                    SetDatabaseConnectionResult(payload.fromJsonToClass(DatabaseConnectionDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode DatabaseConnectionDto", payload)
                }
                72 -> AddTelemetryEvent(payload)
                // The full NfcRequestInfoDto is decoded, yet only cardId is passed to the
                // constructor. The event therefore carries a plain String rather than the DTO.
                73 -> try {
                    RequestSetupNfcOnboarding(payload.fromJsonToClass(NfcRequestInfoDto::class.java).cardId)
                } catch (e: Exception) {
                    Timber.failure("Failed to decode NfcRequestInfoDto for RequestSetupNfcOnboarding", payload)
                }
                74 -> try {
                    RequestCancelNfcOnboarding(payload.fromJsonToClass(NfcRequestInfoDto::class.java).cardId)
                } catch (e: Exception) {
                    Timber.failure("Failed to decode NfcRequestInfoDto for RequestCancelNfcOnboarding", payload)
                }
                75 -> try {
                    RequestNfcPayment(payload.fromJsonToClass(NfcRequestInfoDto::class.java).cardId)
                } catch (e: Exception) {
                    Timber.failure("Failed to decode NfcRequestInfoDto for RequestNfcPayment", payload)
                }
                76 -> try {
                    RequestCancelNfcPayment(payload.fromJsonToClass(NfcRequestInfoDto::class.java).cardId)
                } catch (e: Exception) {
                    Timber.failure("Failed to decode NfcRequestInfoDto for RequestCancelNfcPayment", payload)
                }
                77 -> try {
                    RequestRemoveNfcPayment(payload.fromJsonToClass(NfcRequestInfoDto::class.java).cardId)
                } catch (e: Exception) {
                    Timber.failure("Failed to decode NfcRequestInfoDto", payload)
                }
                78 -> try {
                    RequestNfcCardInfo(payload.fromJsonToClass(NfcRequestInfoDto::class.java).cardId)
                } catch (e: Exception) {
                    Timber.failure("Failed to decode NfcRequestInfoDto for RequestNfcCardInfo", payload)
                }
                79 -> RequestMerchantSuggestionBanners
                80 -> CardsWillExpire
                81 -> RequestLegalConfig
                82 -> try {
                    CancelLocalPushNotification(
                        payload.fromJsonToClass(CancelLocalPushNotificationDto::class.java)
                    )
                } catch (e: Exception) {
                    Timber.failure("Failed to decode CancelLocalPushNotificationDto", payload)
                }
                // Codes 83, 84, 86, 87 and 88 keep their payloads as raw strings. Only code 85 in
                // this run decodes a DTO.
                83 -> SetVasHostConfig(payload)
                84 -> RequestSdkSettings(payload)
                85 -> try {
                    OpenSystemSettings(payload.fromJsonToClass(OpenSystemSettingsDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode OpenSystemSettingsDto", payload)
                }
                86 -> SetSdkSettings(payload)
                87 -> RequestShortcutConfig(payload)
                88 -> SaveShortcutConfig(payload)
                89 -> RequestInitialiseNfcWallet
                90 -> try {
                    RequestRemoteAiMerchantSuggestions(
                        payload.fromJsonToClass(RemoteAiMerchantSuggestionsRequestDto::class.java)
                    )
                } catch (e: Exception) {
                    Timber.failure("Failed to decode RemoteAiMerchantSuggestionsRequestDto", payload)
                }
                91 -> try {
                    ExecuteHapticFeedback(payload.fromJsonToClass(HapticFeedbackDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode HapticFeedbackDto", payload)
                }
                // Codes 92 and 93 decode the same ReuseableMerchantTokenDto. The subtype records
                // whether the token was confirmed or canceled, and the log messages carry the
                // matching state.
                92 -> try {
                    ReuseableMerchantTokenConfirmed(payload.fromJsonToClass(ReuseableMerchantTokenDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode ReuseableMerchantTokenDto - Confirmed state", payload)
                }
                93 -> try {
                    ReuseableMerchantTokenCanceled(payload.fromJsonToClass(ReuseableMerchantTokenDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode ReuseableMerchantTokenDto - Cancelled state", payload)
                }
                94 -> RequestVasUrl
                95 -> RequestCountries
                // The three country branches share CountryCodeDto and an identical failure
                // message.
                96 -> try {
                    RequestCountryConfig(payload.fromJsonToClass(CountryCodeDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode CountryCodeDto", payload)
                }
                97 -> try {
                    RequestCurrencyExchangeRate(payload.fromJsonToClass(CountryCodeDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode CountryCodeDto", payload)
                }
                98 -> try {
                    SetCountryCode(payload.fromJsonToClass(CountryCodeDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode CountryCodeDto", payload)
                }
                // Codes 99 and 100 pass their payload through raw, with no decoding step that
                // could fail.
                99 -> RequestOfflineCountryConfig(payload)
                100 -> SetOfflineCountryConfig(payload)
                101 -> BluescanEvent(payload)
                102 -> try {
                    RequestQrCodeInfo(payload.fromJsonToClass(QrCodeInfoRequestDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode QrCodeInfoRequestDto", payload)
                }
                103 -> try {
                    RequestInAppNotifications(payload.fromJsonToClass(InAppNotificationRequestDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode InAppNotificationRequestDto", payload)
                }
                104 -> try {
                    SendInAppNotificationAcknowledgement(payload.fromJsonToClass(InAppNotificationAcknowledgementDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode InAppNotificationAcknowledgementDto", payload)
                }
                105 -> OpenInAppNotificationInbox
                106 -> RequestSdkSession(payload)
                // Code 107 decodes SdkSessionDto, while code 106 keeps its payload as a raw
                // string.
                107 -> try {
                    SetSdkSession(payload.fromJsonToClass(SdkSessionDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode SdkSessionDto", payload)
                }
                108 -> SetLastPaymentDetails(payload)
                109 -> GetLastPaymentDetails(payload)
                // Code 110 is the highest code mapped here. Any larger value reaches the else
                // branch and becomes UnknownEvent.
                110 -> try {
                    RequestAmountModifiers(payload.fromJsonToClass(RequestAmountModifiersDto::class.java))
                } catch (e: Exception) {
                    Timber.failure("Failed to decode RequestAmountModifiersDto", payload)
                }
                else -> UnknownEvent(payload)
            }
        }

        // Logs the decode failure and falls back to an UnknownEvent carrying the raw payload.
        private fun Timber.Forest.failure(
            message: String,
            payload: String
        ): UnknownEvent {
            // Because failure is an extension on Timber.Forest, this e is Timber.Forest.e, and it
            // logs only the given message.
            e(message)
            // The return type UnknownEvent lets a catch block end with this call and still supply
            // a BridgeEvent as the value of the surrounding try expression.
            return UnknownEvent(payload)
        }
    }

}
