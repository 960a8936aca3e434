/*
 * UI model for one card cell, wrapping only its display state.
 */
package at.privatra.sdk.ui.business.models

data class CardCellModel(
    val state: CardState
)
