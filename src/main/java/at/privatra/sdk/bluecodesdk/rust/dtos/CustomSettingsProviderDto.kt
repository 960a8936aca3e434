/*
 * Gson-mapped holder for the custom menu items of the wallet section.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class CustomSettingsProviderDto(
    @SerializedName("wallet")
    val wallet: List<CustomMenuSectionItemDto>
)
