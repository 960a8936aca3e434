/*
 * Keys of the texts a host app can override through getLocalizedExtendedCustomText, which receives
 * one entry and a language. The entries keep resource-style lower-case names, and the suppression
 * on the enum silences the naming warning those names raise.
 */
package at.privatra.sdk.ui.features.provider

/**
 * The texts beyond [BCUICustomTextItem] that an extended custom text provider may replace: each
 * entry is named after the string resource the screens read through getCustomString.
 */
@Suppress("EnumEntryName")
enum class BCUIExtendedCustomTextItem {
    /**
     * Kept in alphabetical order; the enum is public, so renaming or removing an entry breaks a
     * host provider that matches on it, and reordering shifts the ordinal values.
     */
    bcui_account_delete_button_confirm,
    bcui_account_delete_message,
    bcui_account_delete_title,
    bcui_barcodeview_showBarcode,
    bcui_blueBuy_error_noMachines_message,
    bcui_blueBuy_error_noMachines_title,
    bcui_cardcell_bluecodeexpired_button,
    bcui_cardcell_bluecodeexpired_message,
    bcui_cardcell_default_additionalcard_button,
    bcui_cardcell_noBarcodes_button,
    bcui_cardcell_noBarcodes_message,
    bcui_cardcell_noBarcodes_title,
    bcui_cardcell_onboarding_message,
    bcui_cardmenu_cardPlaceholder,
    bcui_error_noConnectivity_message,
    bcui_error_qrCodeInvalid_message,
    bcui_error_qrCodeInvalid_title,
    bcui_error_urlScheme_noPayableCards_message,
    bcui_error_urlScheme_noPayableCards_title,
    bcui_merchantTokenRequest_revokedReload,
    bcui_merchantTokenRequest_revokedReloadButton,
    bcui_miniapp_onboardingError_button,
    bcui_miniapp_onboardingError_message,
    bcui_miniapp_onboardingError_title,
    bcui_numberpad_whypin_url,
    bcui_paymentoverlay_errorReloadButton,
    bcui_paymentoverlay_successReload,
    bcui_paymentoverlay_successReloadButton,
    bcui_paymentoverlay_tokenBurnedReloadMsg,
    bcui_settings_resetApp,
    bcui_settings_resetAppDialog_success_title,
    bcui_settings_resetAppDialog_title,
    bcui_static_url_suspendedHelp,
    bcui_urlScheme_noCards_message,
    bcui_urlScheme_noCards_title
}
