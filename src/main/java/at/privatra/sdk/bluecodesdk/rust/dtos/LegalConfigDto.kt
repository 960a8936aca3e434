/*
 * Bundles the legal URLs, an optional theme and two link texts into one Gson-mapped object; every
 * field is nullable, so a partial config can still be represented.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

internal data class LegalConfigDto(
    @SerializedName("urls")
    val urls: LegalAgreementsUrlDto?,
    @SerializedName("theme")
    val theme: LegalThemeDto?,
    @SerializedName("termsAndConditionsLinkText")
    val termsAndConditionsLinkText: String?,
    @SerializedName("dataPrivacyLinkText")
    val dataPrivacyLinkText: String?,
)
