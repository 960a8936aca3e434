package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

/**
 * Answer of `e_card/activation_token/{id}`: what the host app needs to enrol the card for NFC.
 */
data class BCNfcOnboardingResponse(
    @SerializedName("card_id") val cardId: String?,
    @SerializedName("scheme_id") val schemeId: String?,
    @SerializedName("activation_token") val activationToken: String?,
)
