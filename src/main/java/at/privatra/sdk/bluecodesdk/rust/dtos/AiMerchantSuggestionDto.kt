/*
 * Describes one merchant suggestion as Gson-mapped JSON, with each property bound to the key of
 * the same name. Only merchantName and locations are declared non-null, and each suggestion
 * carries its own list of location records.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class AiMerchantSuggestionDto(
    @SerializedName("countryCode") val countryCode: CountryCode?,
    @SerializedName("icon") val icon: String?,
    @SerializedName("merchantName") val merchantName: String,
    @SerializedName("merchantInfo") val merchantInfo: String?,
    @SerializedName("backgroundColor") val backgroundColor: String?,
    @SerializedName("textColor") val textColor: String?,
    @SerializedName("vasListingId") val vasListingId: String?,
    @SerializedName("paymentMethod") val paymentMethod: PaymentMethods?,
    @SerializedName("miniAppUrl") val miniAppUrl: String?,
    @SerializedName("locations") val locations: List<AiMerchantSuggestionLocationDto>
)
