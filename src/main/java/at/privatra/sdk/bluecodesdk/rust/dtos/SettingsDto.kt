package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Either section may be absent, so both are nullable.
 */
data class SettingsDto(
    @SerializedName("wallet")
    val wallet: SettingsMenuSectionDto?,
    @SerializedName("cards")
    val cards: List<SettingsMenuSectionDto>?,
)
