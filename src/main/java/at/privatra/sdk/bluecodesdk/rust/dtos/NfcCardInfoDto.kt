/*
 * Gson-mapped record of one card: its id, its NFC state and whether it supports NFC payment.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.token.BCNfcStates

import com.google.gson.annotations.SerializedName

internal data class NfcCardInfoDto(
    @SerializedName("cardId") val cardId: String,
    @SerializedName("state") val state: BCNfcStates,
    @SerializedName("isNfcPaymentSupported") val isNfcPaymentSupported: Boolean,
)
