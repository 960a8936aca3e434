/*
 * Holds a country's code, name and flag as three strings.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

internal data class CountryDto(
        val countryCode: String,
        val countryName: String,
        val countryFlag: String,
)
