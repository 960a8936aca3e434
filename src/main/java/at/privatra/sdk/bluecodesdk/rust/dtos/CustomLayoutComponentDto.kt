/*
 * Holds one layout component value that Gson reads from the component key.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class CustomLayoutComponentDto(
    @SerializedName("component")
    val component: CustomLayoutComponent
)
