/*
 * Lists the tracking event kinds, each bound to one fixed camelCase string used as its JSON form.
 * Gson reads and writes the @SerializedName value, while the serializedName property keeps the
 * same string reachable in code without Gson. The constant names are only Kotlin identifiers, so
 * renaming one leaves the wire string untouched, but changing a string changes what is sent and
 * what is matched on input.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Enum valueOf and the Kotlin name use the constant identifier, such as WALLET_GENERATED; finding
 * a constant from a wire string like walletGenerated needs a search of the entries by
 * serializedName.
 */
enum class TrackingEventTypesDto(val serializedName: String) {

    /**
     * Each constant repeats its string in the annotation and the constructor argument; the two
     * copies must stay equal or Gson output and serializedName will disagree.
     */
    @SerializedName("walletGenerated")
    WALLET_GENERATED("walletGenerated"),

    @SerializedName("onboardingStarted")
    ONBOARDING_STARTED("onboardingStarted"),

    @SerializedName("onboardingCompleted")
    ONBOARDING_COMPLETED("onboardingCompleted"),

    /**
     * This string and the next differ only in onboarded versus onboarding, so they are two
     * separate events.
     */
    @SerializedName("onHasOnboardedCards")
    ON_HAS_ONBOARDED_CARDS("onHasOnboardedCards"),

    @SerializedName("onHasOnboardingCards")
    ON_HAS_ONBOARDING_CARDS("onHasOnboardingCards"),

    @SerializedName("onUnlockSuccessful")
    ON_UNLOCK_SUCCESSFUL("onUnlockSuccessful"),

    @SerializedName("onUnlockFailed")
    ON_UNLOCK_FAILED("onUnlockFailed"),

    @SerializedName("onPrivatraExpired")
    ON_PRIVATRA_EXPIRED("onPrivatraExpired"),

    @SerializedName("onRequireAuthentication")
    ON_REQUIRE_AUTHENTICATION("onRequireAuthentication"),

    @SerializedName("onCantPay")
    ON_CANT_PAY("onCantPay"),

    @SerializedName("isLoading")
    IS_LOADING("isLoading"),

    @SerializedName("didFinishLoading")
    DID_FINISH_LOADING("didFinishLoading"),

    /**
     * The wire string splits the words as qrCode while the identifier reads QRCODE; only the
     * string matters for JSON.
     */
    @SerializedName("qrCodeScanned")
    QRCODE_SCANNED("qrCodeScanned"),

    @SerializedName("confirmPayment")
    CONFIRM_PAYMENT("confirmPayment"),

    @SerializedName("confirmMerchantTokenRequest")
    CONFIRM_MERCHANT_TOKEN_REQUEST("confirmMerchantTokenRequest"),

    @SerializedName("merchantTokenStateUpdated")
    MERCHANT_TOKEN_STATE_UPDATED("merchantTokenStateUpdated"),

    @SerializedName("paymentSuccessful")
    PAYMENT_SUCCESSFUL("paymentSuccessful"),

    @SerializedName("paymentFailed")
    PAYMENT_FAILED("paymentFailed"),

    /**
     * From here on some identifiers carry an ON_ prefix that their strings lack, e.g.
     * ON_AUTHORISATION_SUCCESSFUL maps to authorisationSuccessful.
     */
    @SerializedName("authorisationSuccessful")
    ON_AUTHORISATION_SUCCESSFUL("authorisationSuccessful"),

    @SerializedName("authorisationCanceledByUser")
    ON_AUTHORISATION_CANCELED_BY_USER("authorisationCanceledByUser"),

    @SerializedName("authorisationFailed")
    ON_AUTHORISATION_FAILED("authorisationFailed"),

    @SerializedName("authorisationConfirmedByUser")
    ON_AUTHORISATION_CONFIRMED_BY_USER("authorisationConfirmedByUser"),

    @SerializedName("onLastCardDeleted")
    ON_LAST_CARD_DELETED("onLastCardDeleted"),

    @SerializedName("onSdkReset")
    ON_SDK_RESET("onSdkReset"),

    @SerializedName("onOnboardingWillClose")
    ON_ONBOARDING_WILL_CLOSE("onOnboardingWillClose"),

    @SerializedName("onOnboardingDidClose")
    ON_ONBOARDING_DID_CLOSE("onOnboardingDidClose"),

    @SerializedName("onSettingsWillOpen")
    ON_SETTINGS_WILL_OPEN("onSettingsWillOpen"),

    @SerializedName("onSettingsDidOpen")
    ON_SETTINGS_DID_OPEN("onSettingsDidOpen"),

    @SerializedName("onSettingsWillClose")
    ON_SETTINGS_WILL_CLOSE("onSettingsWillClose"),

    @SerializedName("onSettingsDidClose")
    ON_SETTINGS_DID_CLOSE("onSettingsDidClose"),

    @SerializedName("onWalletGenerationFailed")
    ON_WALLET_GENERATION_FAILED("onWalletGenerationFailed"),

    @SerializedName("onWelcomeViewContinue")
    ON_WELCOME_VIEW_CONTINUE("onWelcomeViewContinue"),

    @SerializedName("onLegalViewAccepted")
    ON_LEGAL_VIEW_ACCEPTED("onLegalViewAccepted"),

    @SerializedName("onMountCustomLayoutComponents")
    ON_MOUNT_CUSTOM_LAYOUT_COMPONENTS("onMountCustomLayoutComponents"),

    @SerializedName("onUnmountCustomLayoutComponents")
    ON_UNMOUNT_CUSTOM_LAYOUT_COMPONENTS("onUnmountCustomLayoutComponents"),

    @SerializedName("onShowCustomLayoutComponents")
    ON_SHOW_CUSTOM_LAYOUT_COMPONENTS("onShowCustomLayoutComponents"),

    @SerializedName("onHideCustomLayoutComponents")
    ON_HIDE_CUSTOM_LAYOUT_COMPONENTS("onHideCustomLayoutComponents"),

    @SerializedName("onNetworkConnectionIsOffline")
    ON_NETWORK_CONNECTION_IS_OFFLINE("onNetworkConnectionIsOffline"),

    @SerializedName("onNetworkConnectionIsOnline")
    ON_NETWORK_CONNECTION_IS_ONLINE("onNetworkConnectionIsOnline"),

    @SerializedName("onWaitingForUserConfirmation")
    ON_WAITING_FOR_USER_CONFIRMATION("onWaitingForUserConfirmation"),

    @SerializedName("onBankSearchDidLoad")
    ON_BANK_SEARCH_DID_LOAD("onBankSearchDidLoad"),

    @SerializedName("onBankSearchUserDidSelectIssuer")
    ON_BANK_SEARCH_USER_DID_SELECT_ISSUER("onBankSearchUserDidSelectIssuer"),

    @SerializedName("onBankSearchRedirectToExternalProvider")
    ON_BANK_SEARCH_REDIRECT_TO_EXTERNAL_PROVIDER("onBankSearchRedirectToExternalProvider"),

    /**
     * The spelling reuseable is part of the wire string for this and the next three constants, so
     * it must be kept as is to match the JSON.
     */
    @SerializedName("reuseableMerchantTokenConfirmedByUser")
    ON_REUSEABLE_MERCHANT_TOKEN_CONFIRMED_BY_USER("reuseableMerchantTokenConfirmedByUser"),

    @SerializedName("reuseableMerchantTokenCanceledByUser")
    ON_REUSEABLE_MERCHANT_TOKEN_CANCELED_BY_USER("reuseableMerchantTokenCanceledByUser"),

    @SerializedName("reuseableMerchantTokenDeclined")
    ON_REUSEABLE_MERCHANT_TOKEN_DECLINED("reuseableMerchantTokenDeclined"),

    @SerializedName("reuseableMerchantTokenApproved")
    ON_REUSEABLE_MERCHANT_TOKEN_APPROVED("reuseableMerchantTokenApproved"),

    @SerializedName("onPinViewDidMount")
    ON_PIN_VIEW_DID_MOUNT("onPinViewDidMount"),

    @SerializedName("onLegalViewDidMount")
    ON_LEGAL_VIEW_DID_MOUNT("onLegalViewDidMount"),

    @SerializedName("onWelcomeViewDidMount")
    ON_WELCOME_VIEW_DID_MOUNT("onWelcomeViewDidMount"),

    /**
     * Gson's enum adapter turns an unmatched string into null rather than into this constant, so
     * falling back to it has to be done by the code that reads the event.
     */
    @SerializedName("unknownTrackingEventType")
    UNKNOWN_TRACKING_EVENT_TYPE("unknownTrackingEventType"),
}
