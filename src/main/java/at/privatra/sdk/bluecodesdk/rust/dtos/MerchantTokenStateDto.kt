/*
 * Pairs a merchant token state with its card id and optional header and footer messages for JSON
 * exchange.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

internal data class MerchantTokenStateDto(
    @SerializedName("state")
    val state: MerchantTokenState,
    @SerializedName("cardId")
    val cardId: String,
    @SerializedName("headerMessage")
    val headerMessage: String?,
    @SerializedName("footerMessage")
    val footerMessage: String?
)
