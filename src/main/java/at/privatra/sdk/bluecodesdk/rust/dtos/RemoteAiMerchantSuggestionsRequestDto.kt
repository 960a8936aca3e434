/*
 * Request body for remote merchant suggestions, in which Gson names the location "currentLocation"
 * and the list of local references "localSuggestionsRef".
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class RemoteAiMerchantSuggestionsRequestDto(
    @SerializedName("currentLocation")
    val setLocationDto: SetLocationDto,
    @SerializedName("localSuggestionsRef")
    val localSuggestionRefDto: List<LocalSuggestionRefDto>,
)
