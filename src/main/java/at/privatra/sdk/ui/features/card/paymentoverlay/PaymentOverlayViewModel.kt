/*
 * Base view model holding one subscription container, which dispose() clears in a single call.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay

import io.reactivex.disposables.CompositeDisposable

open class PaymentOverlayViewModel {
    internal val disposables = CompositeDisposable()
    internal open fun dispose() {
        disposables.dispose()
    }
}
