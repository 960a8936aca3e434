package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Actions that can be requested through an authorise call.
 */
enum class AuthorizeAction(value: String) {
    /**
     * Enable biometric authentication.
     */
    @SerializedName("enableBiometric")
    ENABLE_BIOMETRIC("enableBiometric"),

    /**
     * Change the PIN.
     */
    @SerializedName("changePin")
    CHANGE_PIN("changePin"),

    /**
     * Any other action.
     */
    @SerializedName("unknownAction")
    UNKNOWN_ACTION("unknownAction"),
}
