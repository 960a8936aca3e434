package at.privatra.sdk.bluecodesdk.public_.models

/**
 * Shared style options; each stays null unless the caller sets it.
 */
data class BCUiCommonTheme(
    val fullRoundedButtons: Boolean? = null,
    val paddingTop: Int? = null
)
