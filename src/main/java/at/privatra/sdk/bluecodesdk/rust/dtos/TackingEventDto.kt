/*
 * Converts a tracking event DTO into the public BCUiTrackingEvent model, using one extension
 * function that switches on the DTO's eventType. Most types map to a fixed value that carries no
 * payload. Seven types instead build their event from the DTO's contractId.
 * UNKNOWN_TRACKING_EVENT_TYPE yields null, so callers get either a public event or nothing, never
 * a generic placeholder.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnAuthorisationCanceledByUser
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnAuthorisationConfirmedByUser
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnAuthorisationFailed
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnAuthorisationSuccessful
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnBankSearchDidLoad
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnBankSearchRedirectToExternalProvider
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnBankSearchUserDidSelectIssuer
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnPrivatraExpired
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnCantPay
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnConfirmMerchantTokenRequest
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnConfirmPayment
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnDidFinishLoading
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnHasOnboardedCards
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnHasOnboardingCards
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnHideCustomLayoutComponents
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnIsLoading
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnLastCardDeleted
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnLegalViewAccepted
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnLegalViewDidMount
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnMerchantTokenStateUpdated
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnMountCustomLayoutComponents
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnNetworkConnectionIsOffline
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnNetworkConnectionIsOnline
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnOnboardingCompleted
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnOnboardingDidClose
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnOnboardingStarted
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnOnboardingWillClose
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnPaymentFailed
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnPaymentSuccessful
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnPinViewDidMount
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnQrCodeScanned
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnRequireAuthentication
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnReuseableMerchantTokenApproved
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnReuseableMerchantTokenCanceledByUser
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnReuseableMerchantTokenConfirmedByUser
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnReuseableMerchantTokenDeclined
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnSdkReset
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnSettingsDidClose
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnSettingsDidOpen
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnSettingsWillClose
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnSettingsWillOpen
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnShowCustomLayoutComponents
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnUnlockFailed
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnUnlockSuccessful
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnUnmountCustomLayoutComponents
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnWaitingForUserConfirmation
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnWalletGenerated
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnWalletGenerationFailed
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnWelcomeViewContinue
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnWelcomeViewDidMount

/**
 * The nullable return type is part of the contract: an unrecognised type produces null rather than
 * an exception, so code that forwards these events has to skip a null result.
 */
fun TrackingEventDto.toBCUiTrackingEvent(): BCUiTrackingEvent? {
    // This when is an expression with no else branch, so it must cover every constant of
    // TrackingEventTypesDto. Adding a constant there stops this file from compiling until a branch
    // is added here, which keeps the mapping complete.
    return when (eventType) {
        // Branches without parentheses return a shared value that holds nothing from the DTO, so
        // contractId is dropped for these types even when it is set.
        TrackingEventTypesDto.WALLET_GENERATED -> BCUiTrackingEventOnWalletGenerated
        TrackingEventTypesDto.ONBOARDING_STARTED -> BCUiTrackingEventOnOnboardingStarted
        // Onboarding completion is the only onboarding event that forwards contractId. The
        // started, will-close and did-close events carry nothing.
        TrackingEventTypesDto.ONBOARDING_COMPLETED -> BCUiTrackingEventOnOnboardingCompleted(contractId)
        TrackingEventTypesDto.ON_HAS_ONBOARDED_CARDS -> BCUiTrackingEventOnHasOnboardedCards
        TrackingEventTypesDto.ON_HAS_ONBOARDING_CARDS -> BCUiTrackingEventOnHasOnboardingCards
        TrackingEventTypesDto.ON_UNLOCK_SUCCESSFUL -> BCUiTrackingEventOnUnlockSuccessful
        TrackingEventTypesDto.ON_UNLOCK_FAILED -> BCUiTrackingEventOnUnlockFailed
        TrackingEventTypesDto.ON_PRIVATRA_EXPIRED -> BCUiTrackingEventOnPrivatraExpired
        TrackingEventTypesDto.ON_REQUIRE_AUTHENTICATION -> BCUiTrackingEventOnRequireAuthentication
        TrackingEventTypesDto.ON_CANT_PAY -> BCUiTrackingEventOnCantPay
        TrackingEventTypesDto.IS_LOADING -> BCUiTrackingEventOnIsLoading
        TrackingEventTypesDto.DID_FINISH_LOADING -> BCUiTrackingEventOnDidFinishLoading
        // The QR scan, payment confirmation and both payment results are each built with
        // contractId, so these steps of a payment all expose the same contract value the DTO
        // supplied.
        TrackingEventTypesDto.QRCODE_SCANNED -> BCUiTrackingEventOnQrCodeScanned(contractId)
        TrackingEventTypesDto.CONFIRM_PAYMENT -> BCUiTrackingEventOnConfirmPayment(contractId)
        // A merchant-token request and its state updates carry contractId. The
        // reusable-merchant-token events further down carry none.
        TrackingEventTypesDto.CONFIRM_MERCHANT_TOKEN_REQUEST -> BCUiTrackingEventOnConfirmMerchantTokenRequest(contractId)
        TrackingEventTypesDto.MERCHANT_TOKEN_STATE_UPDATED -> BCUiTrackingEventOnMerchantTokenStateUpdated(contractId)
        TrackingEventTypesDto.PAYMENT_SUCCESSFUL -> BCUiTrackingEventOnPaymentSuccessful(contractId)
        TrackingEventTypesDto.PAYMENT_FAILED -> BCUiTrackingEventOnPaymentFailed(contractId)
        // The four authorisation outcomes carry no contractId, unlike the payment outcomes above,
        // so nothing in these events links them to a contract.
        TrackingEventTypesDto.ON_AUTHORISATION_SUCCESSFUL -> BCUiTrackingEventOnAuthorisationSuccessful
        TrackingEventTypesDto.ON_AUTHORISATION_CANCELED_BY_USER -> BCUiTrackingEventOnAuthorisationCanceledByUser
        TrackingEventTypesDto.ON_AUTHORISATION_FAILED -> BCUiTrackingEventOnAuthorisationFailed
        TrackingEventTypesDto.ON_AUTHORISATION_CONFIRMED_BY_USER -> BCUiTrackingEventOnAuthorisationConfirmedByUser
        TrackingEventTypesDto.ON_LAST_CARD_DELETED -> BCUiTrackingEventOnLastCardDeleted
        TrackingEventTypesDto.ON_SDK_RESET -> BCUiTrackingEventOnSdkReset
        // Each DTO yields exactly one event. The will/did pairs for onboarding and settings
        // therefore reach the public side in the same order as the DTOs are converted.
        TrackingEventTypesDto.ON_ONBOARDING_WILL_CLOSE -> BCUiTrackingEventOnOnboardingWillClose
        TrackingEventTypesDto.ON_ONBOARDING_DID_CLOSE -> BCUiTrackingEventOnOnboardingDidClose
        TrackingEventTypesDto.ON_SETTINGS_WILL_OPEN -> BCUiTrackingEventOnSettingsWillOpen
        TrackingEventTypesDto.ON_SETTINGS_DID_OPEN -> BCUiTrackingEventOnSettingsDidOpen
        TrackingEventTypesDto.ON_SETTINGS_WILL_CLOSE -> BCUiTrackingEventOnSettingsWillClose
        TrackingEventTypesDto.ON_SETTINGS_DID_CLOSE -> BCUiTrackingEventOnSettingsDidClose
        TrackingEventTypesDto.ON_WALLET_GENERATION_FAILED -> BCUiTrackingEventOnWalletGenerationFailed
        TrackingEventTypesDto.ON_WELCOME_VIEW_CONTINUE -> BCUiTrackingEventOnWelcomeViewContinue
        TrackingEventTypesDto.ON_LEGAL_VIEW_ACCEPTED -> BCUiTrackingEventOnLegalViewAccepted
        // The four custom-layout events only say mount, unmount, show or hide. No layout data is
        // passed through.
        TrackingEventTypesDto.ON_MOUNT_CUSTOM_LAYOUT_COMPONENTS -> BCUiTrackingEventOnMountCustomLayoutComponents
        TrackingEventTypesDto.ON_UNMOUNT_CUSTOM_LAYOUT_COMPONENTS -> BCUiTrackingEventOnUnmountCustomLayoutComponents
        TrackingEventTypesDto.ON_SHOW_CUSTOM_LAYOUT_COMPONENTS -> BCUiTrackingEventOnShowCustomLayoutComponents
        TrackingEventTypesDto.ON_HIDE_CUSTOM_LAYOUT_COMPONENTS -> BCUiTrackingEventOnHideCustomLayoutComponents
        // Connectivity is reported as two separate payload-free values rather than as one event
        // with a flag.
        TrackingEventTypesDto.ON_NETWORK_CONNECTION_IS_OFFLINE -> BCUiTrackingEventOnNetworkConnectionIsOffline
        TrackingEventTypesDto.ON_NETWORK_CONNECTION_IS_ONLINE -> BCUiTrackingEventOnNetworkConnectionIsOnline
        TrackingEventTypesDto.ON_WAITING_FOR_USER_CONFIRMATION -> BCUiTrackingEventOnWaitingForUserConfirmation
        // Bank-search events carry no issuer or provider details. Only the kind of step survives
        // the conversion.
        TrackingEventTypesDto.ON_BANK_SEARCH_DID_LOAD -> BCUiTrackingEventOnBankSearchDidLoad
        TrackingEventTypesDto.ON_BANK_SEARCH_USER_DID_SELECT_ISSUER -> BCUiTrackingEventOnBankSearchUserDidSelectIssuer
        TrackingEventTypesDto.ON_BANK_SEARCH_REDIRECT_TO_EXTERNAL_PROVIDER -> BCUiTrackingEventOnBankSearchRedirectToExternalProvider
        // All four reusable-merchant-token events map to payload-free values, even though the
        // non-reusable merchant-token events above carry contractId.
        TrackingEventTypesDto.ON_REUSEABLE_MERCHANT_TOKEN_CONFIRMED_BY_USER -> BCUiTrackingEventOnReuseableMerchantTokenConfirmedByUser
        TrackingEventTypesDto.ON_REUSEABLE_MERCHANT_TOKEN_CANCELED_BY_USER -> BCUiTrackingEventOnReuseableMerchantTokenCanceledByUser
        TrackingEventTypesDto.ON_REUSEABLE_MERCHANT_TOKEN_DECLINED -> BCUiTrackingEventOnReuseableMerchantTokenDeclined
        TrackingEventTypesDto.ON_REUSEABLE_MERCHANT_TOKEN_APPROVED -> BCUiTrackingEventOnReuseableMerchantTokenApproved
        TrackingEventTypesDto.ON_PIN_VIEW_DID_MOUNT -> BCUiTrackingEventOnPinViewDidMount
        TrackingEventTypesDto.ON_LEGAL_VIEW_DID_MOUNT -> BCUiTrackingEventOnLegalViewDidMount
        TrackingEventTypesDto.ON_WELCOME_VIEW_DID_MOUNT -> BCUiTrackingEventOnWelcomeViewDidMount
        // The fallback type maps to null instead of an event, so types that cannot be classified
        // are never reported. Returning a value here would expose them to every caller.
        TrackingEventTypesDto.UNKNOWN_TRACKING_EVENT_TYPE -> null
    }
}
