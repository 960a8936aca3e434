/*
 * Shows one of two child views, chosen by the runtime type of the assigned view model, and hands
 * that model to the matching child. Assigning a model and attaching to a window both run the same
 * update, and detaching disposes the current model's subscriptions.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import at.privatra.sdk.ui.databinding.BcuiViewPaymentOverlayBinding
import at.privatra.sdk.ui.features.card.paymentoverlay.message.PaymentOverlayMessageViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayPaymentViewModel
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility

/**
 * A view that presents the payment screen.
 *
 * To use it, the [PaymentOverlayViewModel] must be set.
 */
class PaymentOverlayView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attr, defStyleAttr) {
    private val binding = BcuiViewPaymentOverlayBinding.inflate(LayoutInflater.from(context), this, true)
    var viewModel: PaymentOverlayViewModel? = null
        set(value) {
            field = value
            // Re-runs child selection on every assignment; assigning null leaves both children and
            // their visibility unchanged.
            updateChildViews()
        }

    private fun updateChildViews() {
        viewModel?.also {
            val isPaymentView = it is PaymentOverlayPaymentViewModel
            if (isPaymentView) {
                binding.paymentView.viewModel = it as PaymentOverlayPaymentViewModel
            } else if (it is PaymentOverlayMessageViewModel) {
                binding.messageView.viewModel = it
            }
            // A model of neither subtype is handed to neither child, and both visibility calls get
            // false.
            binding.paymentView.setBooleanVisibility(isPaymentView)
            binding.messageView.setBooleanVisibility(it is PaymentOverlayMessageViewModel)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-applies the current model each time the view returns to a window.
        updateChildViews()
    }

    override fun onDetachedFromWindow() {
        // Disposal runs before the superclass detach, and the model stays assigned afterwards.
        viewModel?.dispose()
        super.onDetachedFromWindow()
    }
}
