/*
 * Gson wrapper that unpacks the JSON "data" array into banner objects.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

data class BCMerchantSuggestionBanners(
    @SerializedName("data")
    val data: List<MerchantSuggestionBanner>
)
