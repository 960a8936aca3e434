package at.privatra.sdk.bluecodesdk.public_.models

/**
 * Type indicating what type of custom content should be added.
 */
enum class BCUiRendererCustomContentType {
    /**
     * Sets whether custom content goes before or after the code.
     */
    PREFIX,
    SUFFIX
}
