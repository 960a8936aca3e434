package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

/**
 * Merchant Suggestion object returned by the AI merchant suggestions API. One merchant can have multiple locations.
 */
data class BCAiMerchantSuggestion(

    @SerializedName("country_code")
    val countryCode: BCCountryCode?,

    @SerializedName("icon")
    val icon: String?,

    @SerializedName("merchant_name")
    val merchantName: String,

    @SerializedName("merchant_info")
    val merchantInfo: String?,

    @SerializedName("background_color")
    val backgroundColor: String?,

    @SerializedName("text_color")
    val textColor: String?,

    @SerializedName("vas_listing_id")
    val vasListingId: String?,

    @SerializedName("payment_method")
    val paymentMethod: BCPaymentMethod?,

    @SerializedName("mini_app_url")
    val miniAppUrl: String?,

    @SerializedName("locations")
    val locations: List<BCAiMerchantSuggestionLocation>
)
