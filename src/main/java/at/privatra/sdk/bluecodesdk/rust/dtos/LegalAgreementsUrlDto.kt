/*
 * Holds the terms-and-conditions and data-privacy URLs under their JSON keys; either may be null
 * when no URL is set.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

internal data class LegalAgreementsUrlDto(
    @SerializedName("termsAndConditionsUrl")
    val termsAndConditionsUrl: String?,
    @SerializedName("dataPrivacyUrl")
    val dataPrivacyUrl: String?,
)
