package at.privatra.sdk.ui.business.models

/**
 * Options:
 * - Suspended
 *
 * @property detailsUrl the "Details" url to get more information
 */
data class CardStateSuspended(
    val detailsUrl: String,
) : CardState()
