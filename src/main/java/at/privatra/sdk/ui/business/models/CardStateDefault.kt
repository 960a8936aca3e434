package at.privatra.sdk.ui.business.models

/**
 * Default state
 * @param noMoreCards Whether the user has no more cards to add
 * @param isLoading Whether it is loading
 */
data class CardStateDefault(
    val noMoreCards: Boolean,
    val isLoading: Boolean,
) : CardState()
