package at.privatra.sdk.token

/**
 * Represents the state of a card within the SDK.
 */
@Suppress("unused")
public enum class BCCardState {
    /** The Card is in the onboarding state */
    ONBOARDING,

    /** The card is in the preview state */
    PREVIEW,

    /** The card is in the active state and the user can use it */
    ACTIVE,

    /** The card is in the suspended state */
    SUSPENDED,

    /** The card is in the deleted state */
    DELETED,
}
