/*
 * Carries the optional loaderImage string read by Gson, which may be null.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

internal data class CustomLoadingProviderDto(
        @SerializedName("loaderImage")
        val loaderImage: String?,
)
