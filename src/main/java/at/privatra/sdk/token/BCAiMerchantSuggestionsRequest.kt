package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

/**
 * Request for the AI merchant suggestion API.
 */
data class BCAiMerchantSuggestionsRequest(

    @SerializedName("current_location")
    val currentLocation: BCLocation,

    @SerializedName("local_suggestions_ref")
    val localSuggestionsRef: HashMap<String, Long>
)
