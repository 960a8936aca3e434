/*
 * Describes one merchant suggestion for Gson, which reads and writes each property under the key
 * in its @SerializedName annotation.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Only id is non-null; all other fields may be null, so readers must handle a missing location,
 * colour, payment method and the rest.
 */
internal data class MerchantSuggestionDto(
    @SerializedName("id")
    val id: String,
    @SerializedName("countryCode")
    val countryCode: CountryCode?,
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("latitude")
    val latitude: Double?,
    @SerializedName("longitude")
    val longitude: Double?,
    @SerializedName("distance")
    val distance: Double?,
    @SerializedName("merchantName")
    val merchantName: String?,
    @SerializedName("merchantInfo")
    val merchantInfo: String?,
    @SerializedName("backgroundColor")
    val backgroundColor: String?,
    @SerializedName("textColor")
    val textColor: String?,
    @SerializedName("vasListingId")
    val vasListingId: String?,
    @SerializedName("paymentMethod")
    val paymentMethod: PaymentMethods?,
    @SerializedName("miniAppUrl")
    val miniAppUrl: String?,
)
