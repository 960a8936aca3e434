package at.privatra.sdk.bluecodesdk.rust.models

import com.google.gson.annotations.SerializedName

/**
 * Internal enum to indicate the SDK state.
 * @param value the json string
 */
enum class SdkState(val value: String) {

    /**
     * New sdk.
     */
    @SerializedName("newSdk")
    NEW("newSdk"),

    /**
     * Sdk has been registered.
     */
    @SerializedName("registeredSdk")
    REGISTERED("registeredSdk"),

    /**
     * Unknown sdk state.
     */
    @SerializedName("unknownState")
    UNKNOWN("unknownState")
}
