/*
 * Gson maps the "id" and "timestamp" keys; either may be null.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName
import java.util.Date

data class BCTokenDtoUsedToken(
    @SerializedName("id") val id: String?,
    @SerializedName("timestamp") val timestamp: Date?
)
