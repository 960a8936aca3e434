/*
 * Groups a card's long and short strings, portal URL, code type and validUntilMs; every field is
 * nullable, so absent keys stay null.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class BarcodeDto(
    @SerializedName("cardId")
    val cardId: String?,
    @SerializedName("long")
    val long: String?,
    @SerializedName("short")
    val short: String?,
    @SerializedName("portalUrl")
    val portalUrl: String?,
    @SerializedName("validUntilMs")
    val validUntilMs: Long?,
    @SerializedName("codeType")
    val codeType: String?
)
