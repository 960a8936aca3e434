/*
 * Gson target for one merchant suggestion, mapping the snake_case JSON keys onto camelCase
 * properties. Every property is nullable, so a key missing from the payload leaves its property
 * null instead of failing.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

data class BCMerchantSuggestion (
    @SerializedName("id")
    val id: String?,
    @SerializedName("country_code")
    val countryCode: String?,
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("latitude")
    val latitude: Double?,
    @SerializedName("longitude")
    val longitude: Double?,
    @SerializedName("distance")
    val distance: Double?,
    @SerializedName("merchant_name")
    val merchantName: String?,
    @SerializedName("merchant_info")
    val merchantInfo: String?,
    @SerializedName("background_color")
    val backgroundColor: String?,
    @SerializedName("text_color")
    val textColor: String?,
    @SerializedName("vas_listing_id")
    val vasListingId: String?,
    @SerializedName("payment_method")
    val paymentMethod: String?,
    @SerializedName("mini_app_url")
    val miniAppUrl: String?
)
