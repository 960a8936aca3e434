package at.privatra.sdk.ui.features.provider

/**
 * Both values are resource ids and may be null when no custom resource is supplied.
 */
interface BCUiCustomImageProvider {
    /**
     * Drawable resource used as the icon in notifications.
     */
    val notificationIcon: Int?

    /**
     * Color resource used as notification icon background color.
     */
    val notificationIconBackgroundColor: Int?
}
