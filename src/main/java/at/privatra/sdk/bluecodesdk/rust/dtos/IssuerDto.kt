/*
 * Holds an issuer's name, country, bic, blz and logo URL as Gson-mapped fields, each of which may
 * be null.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class IssuerDto(
    @SerializedName("name") val name: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("bic") val bic: String?,
    @SerializedName("blz") val blz: String?,
    @SerializedName("logoUrl") val logoUrl: String?
)
