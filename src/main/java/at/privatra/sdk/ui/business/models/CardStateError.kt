package at.privatra.sdk.ui.business.models

/**
 * Options:
 * - Error
 *
 * @property error Throwable
 */
data class CardStateError(
    val error: Throwable,
) : CardState()
