/*
 * Holds one card with its barcode, payment and overlay state. The merge methods return copies that
 * carry over the cached cell model, while reset, toggleOverlay and updateExpiryState change the
 * instance in place.
 */
package at.privatra.sdk.ui.business.models

import android.content.Context
import at.privatra.sdk.token.BCBarcode
import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCOverlayDisplayStrategy
import at.privatra.sdk.token.BCOverlayType
import at.privatra.sdk.ui.business.card.toCardCellModel
import java.util.Date
import java.util.Timer
import java.util.TimerTask

data class CardModel(
    val card: BCCard?,
    var barcodeState: BarcodeState = BarcodeStateNotLoaded,
    var paymentState: PaymentState? = null,
    var showOverlay: Boolean = false
) {
    /**
     * Paying needs an active card, a loaded barcode, no payment already in progress and no
     * blocking overlay.
     */
    fun canPay(): Boolean {
        return this.card?.isActive == true
                && this.barcodeState is BarcodeStateLoaded
                && this.paymentState == null
                && this.card.overlay?.type != BCOverlayType.BLOCKER
    }

    fun getCardCellModel(
        context: Context,
        numOfCards: Int,
        isLoading: Boolean
    ): CardCellModel {
        // The cache is used only while no overlay is shown; otherwise a fresh cell model is built.
        return (if (cachedCellModel == null || showOverlay) null else cachedCellModel)
            ?: toCardCellModel(context, numOfCards, isLoading)
    }

    private var cachedCellModel: CardCellModel? = null

    fun mergeWithBarcode(barcode: BCBarcode?): CardModel {
        val newBarcodeState = when (barcodeState) {
            is BarcodeStateExpired -> barcodeState
            is BarcodeStateLoaded -> if (barcode != null) {
                // Keeps the original load date, so replacing the barcode does not restart the
                // expiry window.
                BarcodeStateLoaded(barcode, date = (this.barcodeState as BarcodeStateLoaded).date)
            } else {
                this.barcodeState
            }
            else -> if (barcode?.onlineLongCode != null)
                BarcodeStateLoaded(barcode, date = Date())
            else
                BarcodeStateError
        }

        return CardModel(this.card, barcodeState = newBarcodeState, paymentState = this.paymentState, showOverlay = this.showOverlay).also {
            it.cachedCellModel = this.cachedCellModel
        }
    }

    fun mergeWithCard(newCard: BCCard?): CardModel {
        val showOverlay = when (newCard?.overlay?.type) {
            BCOverlayType.BLOCKER -> true
            // A warning overlay is shown at once only with the immediate display strategy.
            BCOverlayType.WARNING -> newCard.overlay?.displayStrategy == BCOverlayDisplayStrategy.IMMEDIATE
            null -> false
        }
        return CardModel(newCard, barcodeState = this.barcodeState, paymentState = this.paymentState, showOverlay = showOverlay).also {
            it.cachedCellModel = this.cachedCellModel
        }
    }

    fun mergeWithPayment(context: Context, newPaymentState: PaymentState, updateAction: () -> Unit): CardModel {
        // An expired barcode ignores payment updates, and the same instance is returned.
        if (barcodeState == BarcodeStateExpired) {
            return this
        }

        return CardModel(
            this.card,
            barcodeState = this.barcodeState,
            paymentState = newPaymentState,
            showOverlay = this.card?.overlay?.type == BCOverlayType.BLOCKER
        ).also { newCard ->
            newCard.cachedCellModel = newCard.toCardCellModel(context)
            // After a successful payment, an overlay with the payment-success strategy appears
            // after its delay in milliseconds. The timer runs on its own thread, so updateAction
            // is called there.
            newCard.card?.let { card ->
                card.overlay?.let { overlay ->
                    if (newPaymentState is PaymentStateSuccess && overlay.displayStrategy == BCOverlayDisplayStrategy.PAYMENT_SUCCESS) {
                        Timer().schedule(object : TimerTask() {
                            override fun run() {
                                newCard.showOverlay = true
                                updateAction()
                            }
                        }, overlay.displayStrategyAppearanceDelay.toLong())
                    }
                }
            }

        }
    }

    fun reset() {
        barcodeState = BarcodeStateNotLoaded
        paymentState = null
        showOverlay = false
        cachedCellModel = null
    }

    fun toggleOverlay(hide: Boolean = false) {
        if (card?.overlay?.type == BCOverlayType.WARNING) {
            // Passing hide = true always hides the overlay; otherwise it flips.
            showOverlay = !hide && !showOverlay
        }
    }

    fun updateExpiryState() {
        val loaded = barcodeState as? BarcodeStateLoaded
        // A barcode loaded 240000 ms (4 × 60 × 1000) ago or earlier counts as expired. A payment
        // in progress keeps it from expiring.
        if (loaded != null && paymentState == null && loaded.date.isExpired()) {
            barcodeState = BarcodeStateExpired
            // On expiry the overlay is shown for every overlay type except a blocker, even when
            // the card has no overlay.
            showOverlay = card?.overlay?.type != BCOverlayType.BLOCKER
        }
    }

    private fun Date.isExpired(expiryInMinutes: Int = 4) =
        (Date().time - this.time) >= expiryInMinutes * 60 * 1000
}
