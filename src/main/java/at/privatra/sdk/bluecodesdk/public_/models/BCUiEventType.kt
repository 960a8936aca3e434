package at.privatra.sdk.bluecodesdk.public_.models

/**
 * The sdk uses this type to differentiate between events to send externally and internally used.
 */
enum class BCUiEventType {
    /**
     * Event types tell the SDK which events go out externally and which stay internal.
     */
    INTERNAL, EXTERNAL, ALL
}
