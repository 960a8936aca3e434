/*
 * Gson-mapped request carrying only a card id, serialised as cardId.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

internal data class NfcRequestInfoDto(
    @SerializedName("cardId") val cardId: String,
)
