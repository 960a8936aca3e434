/*
 * Pairs the old PIN with its replacement; both are required strings.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class SetupNewPinDto(@SerializedName("oldPin") val oldPin: String, @SerializedName("newPin") val newPin: String)
