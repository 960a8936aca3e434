package at.privatra.sdk.token

/**
 * A retailer (app-switch host) as shown to the user: colour, logo and name.
 */
data class BCRetailer(
    val backgroundColor: String?,
    val logoUrl: String?,
    val displayName: String?,
)
