/*
 * Renders a message view model when it is assigned: the background colour, the header and footer
 * texts, the loading area or the icon, and a loading fragment placed in that area. All of the work
 * happens in the property setter.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.message

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.BcuiViewPaymentOverlayMessageBinding
import at.privatra.sdk.ui.presentation.extensions.getFragmentManager
import at.privatra.sdk.ui.presentation.extensions.setBackgroundColorRes
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibilityInvisible
import at.privatra.sdk.ui.presentation.extensions.setEqualTextSize

/**
 * A view that presents a payment message.
 *
 * To use it, the [PaymentOverlayMessageViewModel] must be set.
 */
class PaymentOverlayMessageView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attr, defStyleAttr) {
    private val binding = BcuiViewPaymentOverlayMessageBinding.inflate(LayoutInflater.from(context), this, true)
    var viewModel: PaymentOverlayMessageViewModel? = null
        set(value) {
            field = value
            // A null assignment stores null but leaves the content already shown in place.
            value?.also {
                binding.root.setBackgroundColorRes(it.backgroundColor)
                binding.headerMessage.text = it.headerMessage
                binding.footerMessage.text = it.footerMessage

                binding.loadingContainer.setBooleanVisibility(it.isProgressVisible)
                binding.icon.setBooleanVisibilityInvisible(!it.isProgressVisible)

                // The fragment is placed only if it is not already added, so reassigning a model
                // whose fragment is already added does nothing here. Without a fragment manager,
                // this step is skipped.
                it.loadingFragment
                    .takeIf { fragment -> !fragment.isAdded }
                    ?.also { fragment ->
                        context.getFragmentManager()?.also { fragmentManager ->
                            fragmentManager.beginTransaction()?.also { transaction ->
                                transaction.replace(R.id.loadingContainer, fragment)
                                // Commits even after state is saved, so the transaction may be
                                // lost instead of throwing.
                                transaction.commitAllowingStateLoss()
                            }
                        }
                    }
                // Runs after both texts are set, so the size matching sees the final header and
                // footer.
                binding.headerMessage.setEqualTextSize(binding.footerMessage)
            }
        }
}
