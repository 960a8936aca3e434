/*
 * PinView inflates its PIN layout into itself and binds to a PinViewModel once one is assigned.
 * Binding forwards clicks from the primary, text, show-info and settings buttons into the model's
 * publish relays. It also subscribes to the model's state relays to update button visibility,
 * button text, the title and its color. After the first layout pass it shrinks vertical margins
 * when the number pad is short. On detach it disposes the model's disposables and its own
 * subscriptions.
 */
package at.privatra.sdk.ui.features.pin

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.BcuiViewPinBinding
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibilityInvisible
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.extensions.setVerticalMargins
import at.privatra.sdk.ui.presentation.extensions.setVerticalMarginsPx
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable

/**
 * View displaying title, settings button, a number of input letters and a number pad
 * @see NumberPad
 */
class PinView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object

    /**
     * Inflated with attachToParent set to true, so the layout's children become direct children of
     * this ConstraintLayout.
     */
    private val binding = BcuiViewPinBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Holds RxJava disposables for the lifetime of the view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Provides display strings for the view
     */
    var viewModel: PinViewModel? = null
        set(value) {
            // The field is stored first because bindViewModel reads viewModel; assigning null
            // stores null and binds nothing.
            field = value
            bindViewModel()
        }

    init {
        // Measured heights are only valid after layout, so margins are adjusted now only if a
        // layout has finished and none is pending.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            layoutMarginsLogic()
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener removes itself, so the margin logic runs only on the first
                    // layout change.
                    v.removeOnLayoutChangeListener(this)
                    layoutMarginsLogic()
                }
            })
        }
    }

    /**
     * Reduces the vertical margins around the number pad when it is shorter than 250dp,
     * so the number pad keeps as much space as possible.
     */
    private fun layoutMarginsLogic() {
        // Height is in pixels, so 250dp is converted first; at density 2 the limit is 500px, and a
        // 480px pad takes the reduced margins.
        if (binding.numberPad.height < context.dpToPx(250)) {
            binding.title.setVerticalMarginsPx(0)

            binding.numberPad.setVerticalMargins(R.dimen.bcui_margin_small)
            // The lookup can return null, in which case the safe call skips the margin change.
            binding.numberPad.findViewById<ConstraintLayout>(R.id.numberPadView)?.setVerticalMargins(R.dimen.bcui_margin_small)

            binding.buttonShowPinInfo.setVerticalMargins(R.dimen.bcui_margin_small)

            binding.button.setVerticalMarginsPx(bottomMargin = 0)
            binding.buttonTextButton.setVerticalMarginsPx(bottomMargin = 0)
        }
    }

    private fun bindViewModel() {
        viewModel?.let { vm ->
            binding.numberPad.viewModel = vm.numberPadViewModel
            // The primary button and the text button both emit on buttonAction, so observers of
            // that relay cannot tell which one was tapped.
            binding.button.setOnClickListener { onPrimaryButtonClicked(vm, it) }
            binding.buttonTextButton.setOnClickListener { onTextButtonClicked(vm, it) }
            binding.buttonShowPinInfo.setOnClickListener { onShowPinInfoClicked(vm, it) }

            // The model's state relays are BehaviorRelays, so each subscription receives the
            // current value at once; every subscription is held in disposables until detach.
            disposables.add(vm.buttonVisibility.subscribeMain { updateButtonVisibility(this, it) })
            disposables.add(vm.buttonTextButtonVisibility.subscribeMain { updateTextButtonVisibility(this, it) })
            // The visibility value is applied to the show-PIN-info button.
            disposables.add(vm.buttonShowPinInfoVisibility.subscribeMain { binding.buttonShowPinInfo.setBooleanVisibilityInvisible(it) })
            disposables.add(vm.buttonText.subscribeMain { updateButtonText(this, it) })
            disposables.add(vm.title.subscribeMain { updateTitle(this, it) })
            disposables.add(vm.titleColor.subscribeMain { updateTitleColor(this, it) })

            binding.settingsButton.setOnClickListener { onSettingsButtonClicked(vm, it) }

            // Only a true flag changes the background; false keeps the background from the layout.
            if (vm.isTransparent) {
                binding.pinRootContainer.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // The model's own disposables are disposed here too, so the model's subscriptions end when
        // this view leaves the window.
        viewModel?.dispose()
        disposables.dispose()
        super.onDetachedFromWindow()
    }

    private fun onPrimaryButtonClicked(viewModel: PinViewModel, @Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.buttonAction.accept(Unit)
    }

    private fun onSettingsButtonClicked(viewModel: PinViewModel, @Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.onSettingsButtonClicked.accept(Unit)
    }

    private fun onTextButtonClicked(viewModel: PinViewModel, @Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.buttonAction.accept(Unit)
    }

    private fun onShowPinInfoClicked(viewModel: PinViewModel, @Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.buttonShowPinInfoAction.accept(Unit)
    }

    private fun updateButtonVisibility(pinView: PinView, showButton: Boolean) {
        pinView.binding.button.setBooleanVisibilityInvisible(showButton)
    }

    private fun updateTextButtonVisibility(pinView: PinView, showButton: Boolean) {
        pinView.binding.buttonTextButton.setBooleanVisibilityInvisible(showButton)
    }

    private fun updateButtonText(pinView: PinView, @StringRes text: Int) {
        // Both buttons always show the same text, taken from one string resource.
        pinView.binding.button.setText(pinView.context.getString(text))
        pinView.binding.buttonTextButton.setText(pinView.context.getString(text))
    }

    private fun updateTitle(pinView: PinView, @StringRes title: Int) {
        // The title string is resolved through getCustomString, with the placeholder string passed
        // as its second argument.
        pinView.binding.title.text = pinView.context.getCustomString(title, pinView.context.getCustomString(R.string.bcui_pinview_pin_placeholder))
    }

    private fun updateTitleColor(pinView: PinView, @ColorRes titleColorResId: Int) {
        pinView.binding.title.setTextColor(ContextCompat.getColor(pinView.context, titleColorResId))
    }
}
