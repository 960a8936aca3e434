/*
 * Wraps one AuthorizeAction, read from the JSON key "action" by its serialized name.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class AuthorizeActionDto(
    @SerializedName("action")
    val action: AuthorizeAction,
)
