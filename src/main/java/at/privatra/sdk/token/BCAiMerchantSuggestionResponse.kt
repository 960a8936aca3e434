package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

/**
 * Response of the AI merchant suggestion API.
 */
data class BCAiMerchantSuggestionResponse(

    @SerializedName("data")
    val data: List<BCAiMerchantSuggestion>
)
