/*
 * Holds PinView's state, using PublishRelays for user events pushed by the view and BehaviorRelays
 * whose defaults are shown until a subclass pushes new values. Subclasses supply
 * numberPadViewModel and register their subscriptions in disposables, which dispose() clears.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.disposables.CompositeDisposable

abstract class PinViewModel(val isTransparent: Boolean) {
    abstract val numberPadViewModel: NumberPadViewModel
    internal val disposables = CompositeDisposable()

    val buttonAction = PublishRelay.create<Unit>()
    val buttonShowPinInfoAction = PublishRelay.create<Unit>()
    val onSettingsButtonClicked = PublishRelay.create<Unit>()
    val title = BehaviorRelay.createDefault(R.string.bcui_pinview_setupPin)
    val titleColor = BehaviorRelay.createDefault(R.color.privatra_blue)
    val buttonText = BehaviorRelay.createDefault(R.string.bcui_numberpad_digits4)
    val buttonVisibility = BehaviorRelay.createDefault(true)
    val buttonTextButtonVisibility = BehaviorRelay.createDefault(false)
    val buttonShowPinInfoVisibility = BehaviorRelay.createDefault(true)

    val success = PublishRelay.create<ByteArray>()

    fun dispose() {
        disposables.dispose()
    }
}
