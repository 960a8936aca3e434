package at.privatra.sdk.ui.business.models

import at.privatra.sdk.ui.features.card.cardoverlay.CardOverlayViewModel

/**
 * Options:
 * - Overlay
 *
 * @property cardOverlayViewModel displayed contents
 */
data class CardStateOverlay(
    val cardOverlayViewModel: CardOverlayViewModel,
) : CardState()
