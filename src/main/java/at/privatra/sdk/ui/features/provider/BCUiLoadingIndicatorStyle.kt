/*
 * Passed to the loading view provider, which styles the loading fragment with it.
 */
package at.privatra.sdk.ui.features.provider

/**
 * The loading screen's look: a light or a dark background.
 */
enum class BCUiLoadingIndicatorStyle {
    LIGHT, DARK
}
