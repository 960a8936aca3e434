package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * List of all possible actions that shall happen, once a button on an overlay was clicked.
 */
enum class CardOverlayButtonActions {

    /**
     * Button has no action assigned and SDK shall hide it.
     */
    @SerializedName("hide")
    HIDE,

    /**
     * User needs to do onboarding for this token.
     */
    @SerializedName("onboarding")
    ONBOARDING,

    /**
     * URL shall be opened.
     */
    @SerializedName("openUrl")
    OPENURL,

    /**
     * Serialized as "unknownAction". No handling for this value is shown here.
     */
    @SerializedName("unknownAction")
    UNKNOWN_ACTION,
}
