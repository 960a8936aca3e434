package at.privatra.sdk.ui.features.card.cardcontainer

/**
 * Pager entry with a stable id for its value
 */
internal data class PagerItem(val id: Int, val value: String)
