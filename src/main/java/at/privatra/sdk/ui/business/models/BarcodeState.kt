/*
 * The data-free states are objects, so one instance serves every card and each is matched with is
 * or ==.
 */
package at.privatra.sdk.ui.business.models

/**
 * Where a card's barcode stands: not loaded, loading, loaded ([BarcodeStateLoaded]), expired or failed.
 */
sealed class BarcodeState

object BarcodeStateNotLoaded : BarcodeState()

object BarcodeStateLoading : BarcodeState()

object BarcodeStateExpired : BarcodeState()

object BarcodeStateError : BarcodeState()
