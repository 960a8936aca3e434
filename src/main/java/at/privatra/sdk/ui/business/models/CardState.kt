/*
 * Abstract rather than sealed, so a when over CardState needs an else branch.
 */
package at.privatra.sdk.ui.business.models

/**
 * What a card cell shows; mapped from the card, its barcode and payment state.
 */
abstract class CardState

object CardStateWaiting : CardState()

object CardStateBarcodeExpired : CardState()
