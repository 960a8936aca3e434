/*
 * Header model with an optional card name and an enabled, disabled or hidden state for each of
 * three buttons, all enabled by default.
 */
package at.privatra.sdk.ui.business.models

data class CardHeaderModel(
    val cardName: String? = null,
    val showScanButton: IconState = IconState.ENABLED,
    val showWarningButton: IconState = IconState.ENABLED,
    val showSettingsButton: IconState = IconState.ENABLED
) {
    enum class IconState {
        ENABLED,
        DISABLED,
        HIDDEN
    }
}
