package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * CountryConfig DTO
 *
 * @property countryCode the country code
 * @property countryName the country name
 * @property countryFlag the country flag
 * @property schemeNetwork the scheme network
 * @property walletPartnerLogoList list of WalletPartnerLogos
 * @property welcomePageUrl the content_pages_url
 * @property currencies the currency list
 * @property tokenType the token Type
 * @property defaultPaymentMethod the default payment method
 * @property supportedPaymentMethods the supported payment methods list
 */
data class CountryConfigDto(
    val countryCode: String,
    val countryName: String,
    val countryFlag: String?,
    val schemeNetwork: String?,
    val walletPartnerLogoList: List<WalletPartnerLogo>?,
    @SerializedName(value = "welcomePageUrl", alternate = ["content_pages_url"])
    val welcomePageUrl: String?,
    val currencies: List<String>?,
    val tokenType: String?,
    val defaultPaymentMethod: String?,
    val supportedPaymentMethods: List<String>?,
)
