/*
 * Holds a claim token and nonce that Gson serializes under the keys claim_token and nonce.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas.dto

import com.google.gson.annotations.SerializedName

data class VasAssertionRequestDto(
    @SerializedName("claim_token")
    val claimToken: String,
    @SerializedName("nonce")
    var nonce: String
)
