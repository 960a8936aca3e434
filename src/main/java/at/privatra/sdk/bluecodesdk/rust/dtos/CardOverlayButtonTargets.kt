package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * List of all possible targets that shall happen, once a button on an overlay was clicked.
 */
enum class CardOverlayButtonTargets {

    /**
     * Button has no target assigned, SDK shall react as if there is no button.
     */
    @SerializedName("none")
    NONE,

    /**
     * Open target within the token.
     */
    @SerializedName("internal")
    INTERNAL,

    /**
     * Open target in an external app.
     */
    @SerializedName("external")
    EXTERNAL,

    /**
     * Deep link into the app.
     */
    @SerializedName("deepLink")
    DEEPLINK,

    /**
     * Serialized as "unknownTarget". Unlike NONE, this value has no documented behaviour.
     */
    @SerializedName("unknownTarget")
    UNKNOWN_TARGET,
}
