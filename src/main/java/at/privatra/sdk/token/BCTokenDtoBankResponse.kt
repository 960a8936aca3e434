/*
 * Holds bank details that Gson reads, each field mapped from the snake_case key in its
 * SerializedName annotation; all fields are nullable, so an absent key leaves null.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

internal data class BCTokenDtoBankResponse(
    @SerializedName("country")
    val country: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("bic")
    val bic: String?,

    @SerializedName("blz")
    val blz: String?,

    @SerializedName("logo_url")
    val logoUrl: String?,

    @SerializedName("logo_header_url")
    val logoHeaderUrl: String?,

    @SerializedName("background_color")
    val backgroundColor: String?
)
