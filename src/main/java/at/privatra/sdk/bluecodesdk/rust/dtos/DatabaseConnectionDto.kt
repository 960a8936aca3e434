/*
 * Gson-mapped database connection state, with an optional error message text.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class DatabaseConnectionDto(
    @SerializedName("isEstablished")
    val isEstablished: Boolean,
    @SerializedName("errorMessage")
    val errorMessage: String?
)
