/*
 * Renders one payment overlay page from a PaymentOverlayPaymentViewModel and sends user taps back
 * to it. Setting viewModel, or attaching to a window, runs bindData. bindData copies the amount,
 * header and background and subscribes to the view model's relays on the main thread. Each
 * pageType emission then resets every child's visibility through applyPageState. Taps on the root
 * go to onNextClicked, while the reload button and an activated confirm button both go to
 * onButtonClicked, and detaching disposes the view model and clears the subscriptions.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.BcuiViewPaymentOverlayPaymentBinding
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayPaymentViewModel.PageType
import at.privatra.sdk.ui.libraries.com.ebanx.OnStateChangeListener
import at.privatra.sdk.ui.presentation.extensions.getFragmentManager
import at.privatra.sdk.ui.presentation.extensions.setBackgroundColorRes
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.utils.rx.subscribeMain

import io.reactivex.disposables.CompositeDisposable

internal class PaymentOverlayPaymentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Holds every subscription made in bindData so onDetachedFromWindow can clear them together.
     */
    private val disposables = CompositeDisposable()
    private lateinit var binding: BcuiViewPaymentOverlayPaymentBinding

    /**
     * Binding happens as soon as a view model is assigned; assigning null returns early and leaves
     * earlier subscriptions and listeners in place.
     */
    var viewModel: PaymentOverlayPaymentViewModel? = null
        set(value) {
            field = value
            bindData()
        }

    init {
        // Inflation must come first, since bindData and applyPageState write through binding.
        inflateBinding()
    }

    private fun bindData() {
        // Returns early while no view model is set, as when the view attaches before one is
        // assigned.
        val viewModel = viewModel ?: return

        disposables.add(viewModel.pageType.subscribeMain { type -> applyPageState(viewModel, type) })
        binding.root.setBackgroundColorRes(viewModel.backgroundColor)
        binding.amount.text = viewModel.amount
        binding.headerMessage.text = viewModel.headerMessage
        disposables.add(viewModel.message.subscribeMain { message -> setMessage(message) })
        disposables.add(viewModel.icon.subscribeMain { icon -> setIcon(icon) })
        disposables.add(viewModel.buttonText.subscribeMain { text -> setButtonText(text) })
        binding.root.setOnClickListener { emitNextClicked(viewModel) }
        binding.reloadButton.setOnClickListener { emitButtonClicked(viewModel) }
        binding.confirmButton.setOnStateChangeListener(object : OnStateChangeListener {
            override fun onStateChange(active: Boolean) {
                // Only the change to active counts as a click; deactivation sends nothing.
                if (active) {
                    viewModel.onButtonClicked.accept(Unit)
                }
            }
        })
    }

    /**
     * Example: CONFIRM shows the amount and confirm button, keeps the icon's space while hiding
     * it, and hides the header, reload button and loading container; CONFIRMED hides all of these
     * except the loading container.
     */
    private fun applyPageState(viewModel: PaymentOverlayPaymentViewModel, type: PageType) {
        // Without an amount the field keeps its space on the amount page
        binding.amount.visibility = when (type) {
            PageType.AMOUNT -> if (viewModel.amount == null) View.INVISIBLE else View.VISIBLE
            PageType.RELOAD -> View.GONE
            PageType.CONFIRM -> View.VISIBLE
            PageType.CONFIRMED -> View.GONE
        }
        // The header message takes the amount's place, so it shows only on the amount page when no
        // amount was formatted.
        binding.headerMessage.setBooleanVisibility(type == PageType.AMOUNT && viewModel.amount == null)
        binding.icon.visibility = when (type) {
            PageType.AMOUNT -> View.VISIBLE
            PageType.CONFIRM -> View.INVISIBLE
            else -> View.GONE
        }
        binding.loadingContainerOverlayPayment.setBooleanVisibility(type == PageType.CONFIRMED)
        // Attach the provider's loading view once
        val fragment = viewModel.loadingFragment
        // If the context yields no fragment manager, the safe calls skip the transaction and no
        // loading view is attached.
        if (!fragment.isAdded) {
            val fragmentManager = context.getFragmentManager()
            val transaction = fragmentManager?.beginTransaction()
            transaction?.apply {
                replace(R.id.loadingContainerOverlayPayment, fragment)
                commitAllowingStateLoss()
            }
        }
        binding.reloadButton.setBooleanVisibility(type == PageType.RELOAD)
        binding.confirmButton.setBooleanVisibility(type == PageType.CONFIRM)
        // Rechecks the relay's latest message on every page change, using the same blank test as
        // setMessage.
        binding.message.setBooleanVisibility(viewModel.message.value.isNullOrBlank().not())
    }

    private fun setMessage(message: String?) {
        binding.message.text = message
        binding.message.setBooleanVisibility(!message.isNullOrBlank())
    }

    private fun setIcon(@DrawableRes iconRes: Int) {
        binding.icon.setImageResource(iconRes)
    }

    private fun setButtonText(text: String) {
        binding.reloadButton.text = text
        binding.confirmButton.text = text
    }

    private fun emitNextClicked(viewModel: PaymentOverlayPaymentViewModel) {
        viewModel.onNextClicked.accept(Unit)
    }

    private fun emitButtonClicked(viewModel: PaymentOverlayPaymentViewModel) {
        viewModel.onButtonClicked.accept(Unit)
    }

    private fun inflateBinding() {
        val inflater = LayoutInflater.from(context)
        binding = BcuiViewPaymentOverlayPaymentBinding.inflate(inflater, this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bindData()
    }

    override fun onDetachedFromWindow() {
        viewModel?.dispose()
        disposables.clear()
        super.onDetachedFromWindow()
    }
}
