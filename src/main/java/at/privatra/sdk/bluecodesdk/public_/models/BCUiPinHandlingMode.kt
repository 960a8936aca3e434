package at.privatra.sdk.bluecodesdk.public_.models

/**
 * Enum type for defining different PIN handling modes by BCUi.
 */
enum class BCUiPinHandlingMode {
    /** Default PIN handling */
    DEFAULT,
    /** PIN is created by the app */
    PINCREATEDBYAPP,
    /** PIN is verified by the app */
    PINVERIFIEDBYAPP
}
