/*
 * Declares the card record that Gson reads and writes under the JSON keys given in the
 * SerializedName annotations. The BCCard.toDto mapper in CardDtoKt builds it from an SDK card.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.token.BCNfcStates
import com.google.gson.annotations.SerializedName

/**
 * isNfcPaymentSupported is the only var, so it is the one field that can change after
 * construction. barcode, apBarcode and issuer are non-null, while codeColor, overlay, nfcState and
 * isPrepaid may be null.
 */
data class CardDto(
    @SerializedName("cardId")
    val cardId: String,
    @SerializedName("contractId")
    val contractId: String,
    @SerializedName("onboardingPortalUrl")
    val onboardingPortalUrl: String,
    @SerializedName("displayName")
    val displayName: String,
    @SerializedName("showLogo")
    val showLogo: Boolean,
    @SerializedName("codeColor")
    val codeColor: String?,
    @SerializedName("state")
    val state: CardState,
    @SerializedName("issuer")
    val issuer: IssuerDto,
    @SerializedName("overlay")
    val overlay: CardOverlaysDto?,
    @SerializedName("barcode")
    val barcode: BarcodeDto,
    @SerializedName("apBarcode")
    val apBarcode: BarcodeDto,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("isApBarcodeEnabled")
    val isApBarcodeEnabled: Boolean,
    @SerializedName("isNfcPaymentSupported")
    var isNfcPaymentSupported: Boolean?,
    @SerializedName("nfcState")
    val nfcState: BCNfcStates?,
    @SerializedName("isSddContract")
    val isSddContract: Boolean,
    @SerializedName("isDmsPaymentSupported")
    val isDmsPaymentSupported: Boolean,
    @SerializedName("isPrepaid")
    val isPrepaid: Boolean?,
)
