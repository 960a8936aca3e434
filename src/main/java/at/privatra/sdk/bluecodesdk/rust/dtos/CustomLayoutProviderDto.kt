/*
 * Carries flags for whether a custom header and a custom footer exist.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

internal data class CustomLayoutProviderDto(
    @SerializedName("hasHeader")
    val hasHeader: Boolean,
    @SerializedName("hasFooter")
    val hasFooter: Boolean,
)
