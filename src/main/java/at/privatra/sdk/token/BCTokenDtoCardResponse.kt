/*
 * Holds one card as read from JSON by Gson, with each property bound to its wire key through
 * SerializedName. An existing instance can be refreshed in place from a newer response through
 * update, which keeps its own barcode and used-token lists. toBCCard then turns the current values
 * into a BCCard by flattening the nested bank fields and converting the limit and overlay objects.
 */
@file:Suppress("EXPOSED_PARAMETER_TYPE", "EXPOSED_RECEIVER_TYPE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName
import java.util.LinkedList

data class BCTokenDtoCardResponse(
    @SerializedName("id")
    var id: String,
    @SerializedName("reference")
    var reference: String,
    @SerializedName("state")
    var state: String,

    @SerializedName("webview_url")
    var webviewUrl: String?,
    @SerializedName("display_name")
    var displayName: String?,

    @SerializedName("timestamp")
    var timeStamp: Long = 0L,
    @SerializedName("portal_url")
    var portalUrl: String?,

    @SerializedName("bank")
    var bank: BCTokenDtoBankResponse?,

    @SerializedName("offline_barcodes")
    var offlineBarcodes: LinkedList<BCTokenDtoBarcodeResponse>?,

    @SerializedName("used_tokens")
    var usedTokens: LinkedList<BCTokenDtoUsedToken>?,

    @SerializedName("offline_ap_barcodes")
    var offlineApBarcodes: LinkedList<BCTokenDtoBarcodeResponse>?,

    @SerializedName("used_ap_tokens")
    var usedApTokens: LinkedList<BCTokenDtoUsedToken>?,

    @SerializedName("card_switch_parameter")
    var cardMetaData: String?,

    @SerializedName("contract_id")
    var contractId: String,

    @SerializedName("limit")
    var limit: BCTokenDtoLimit?,

    @Exclude
    @SerializedName("overlay")
    var overlay: BCTokenDtoOverlay?,

    @SerializedName("barcode_color")
    var barcodeColor: String?,

    @SerializedName("show_privatra_logo")
    var isShowPrivatraLogo: Boolean,

    @SerializedName("is_ap_barcode_enabled")
    var isApBarcodeEnabled: Boolean,

    @SerializedName("is_nfc_payment_supported")
    var isNfcPaymentSupported: Boolean?,

    @SerializedName("nfc_state")
    var nfcState: BCNfcStates?,

    @SerializedName("is_sdd_contract")
    var isSddContract: Boolean,

    @SerializedName("is_dms_payment_supported")
    var isDmsPaymentSupported: Boolean,

    @SerializedName("is_prepaid")
    var isPrepaid: Boolean?

) {


    // Offline barcode and used token lists are intentionally not copied
    fun update(other: BCTokenDtoCardResponse) {
        // Fields are overwritten one by one on this same object, so every holder of the reference
        // sees the refreshed values. Nullable fields in other replace present ones here, so a
        // missing bank in the newer response clears the stored bank.
        id = other.id
        reference = other.reference
        state = other.state
        webviewUrl = other.webviewUrl
        displayName = other.displayName
        bank = other.bank
        timeStamp = other.timeStamp
        cardMetaData = other.cardMetaData
        contractId = other.contractId
        limit = other.limit
        overlay = other.overlay
        barcodeColor = other.barcodeColor
        isShowPrivatraLogo = other.isShowPrivatraLogo
        isApBarcodeEnabled = other.isApBarcodeEnabled
        isNfcPaymentSupported = other.isNfcPaymentSupported
        nfcState = other.nfcState
        isSddContract = other.isSddContract
        isDmsPaymentSupported = other.isDmsPaymentSupported
        isPrepaid = other.isPrepaid
    }

    // Arguments are positional and must follow BCCard's constructor order. A null bank yields null
    // for all five bank-derived values, and limit and overlay are converted only when present.
    // BCCardState.valueOf throws IllegalArgumentException when state does not match a constant
    // name exactly, letter case included.
    fun toBCCard() = BCCard(
        id,
        reference,
        BCCardState.valueOf(state),
        bank?.country,
        bank?.name,
        bank?.logoUrl,
        bank?.backgroundColor,
        displayName,
        bank?.logoHeaderUrl,
        webviewUrl,
        timeStamp,
        portalUrl,
        cardMetaData,
        contractId,
        this.limit?.let { it.toBCLimit() },
        overlay?.let { it.toBCOverlay() },
        barcodeColor,
        isShowPrivatraLogo,
        isApBarcodeEnabled,
        isNfcPaymentSupported,
        nfcState,
        isSddContract,
        isDmsPaymentSupported,
        isPrepaid
    )
}
