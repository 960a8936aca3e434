/*
 * Pairs an id with a UI action, read and written by Gson under fixed names.
 */
package at.privatra.sdk.bluecodesdk.public_.models

import com.google.gson.annotations.SerializedName

data class BCUiAction(
    @SerializedName("id") val id: String,
    @SerializedName("action") val action: BCUiActions,
)
