package at.privatra.sdk.token

/**
 * This enum represents the 2 possible states of the SDK
 */
enum class BCSdkState {
    /**
     * Initial state where the user device is new with no data from the previous session
     */
    SDK_NEW,

    /**
     * State where data from the previous session is present and valid
     */
    SDK_REGISTERED,
}
