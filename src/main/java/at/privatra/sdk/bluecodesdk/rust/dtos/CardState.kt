package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * State of a card instance
 *
 */
enum class CardState(val value: String) {
    /**
     * A card that is active.
     *
     */
    @SerializedName("active") ACTIVE("active"),
    /**
     * A card that was deleted.
     *
     */
    @SerializedName("deleted") DELETED("deleted"),
    /**
     * A card which is not yet fully onboarded.
     *
     */
    @SerializedName("onboarding") ONBOARDING("onboarding"),
    /**
     * A card in preview state.
     *
     */
    @SerializedName("preview") PREVIEW("preview"),
    /**
     * A card that has been suspended.
     *
     */
    @SerializedName("suspended") SUSPENDED("suspended"),
}
