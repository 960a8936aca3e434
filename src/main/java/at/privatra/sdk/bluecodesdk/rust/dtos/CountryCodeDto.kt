package at.privatra.sdk.bluecodesdk.rust.dtos

/**
 * The Country Code to be set
 *
 * @property iso31661Alpha2CountryCode the ISO-3166-1 alpha-2 country code
 */
data class CountryCodeDto(
    val iso31661Alpha2CountryCode: String?,
)
