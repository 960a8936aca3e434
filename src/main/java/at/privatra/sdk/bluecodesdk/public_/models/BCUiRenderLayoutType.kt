package at.privatra.sdk.bluecodesdk.public_.models

/**
 * Selects the shape of the rendered code view.
 */
enum class BCUiRenderLayoutType {
    /** Represents a rounded card view layout */
    CARD_LAYOUT,

    /** Uses the default layout */
    DEFAULT_LAYOUT
}
