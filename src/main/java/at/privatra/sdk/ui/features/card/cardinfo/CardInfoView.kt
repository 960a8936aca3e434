package at.privatra.sdk.ui.features.card.cardinfo

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import at.privatra.sdk.ui.databinding.BcuiViewCardInfoBinding

/**
 * Custom View that displays an information message and button which triggers a specific action.
 */
class CardInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The ViewModel used by this View.
     */
    var viewModel: CardInfoViewModel? = null
        set(value) {
            field = value
            // Rebinds on every assignment, so setting null clears both texts and leaves a click
            // listener that does nothing.
            bindViewModel()
        }

    private val binding = BcuiViewCardInfoBinding.inflate(LayoutInflater.from(context), this, true)

    private fun bindViewModel() {
        binding.message.text  = viewModel?.message
        binding.button.text = viewModel?.buttonTitle

        // Reads the current viewModel at click time, not the one present when the listener was
        // set.
        binding.button.setOnClickListener { viewModel?.buttonAction?.invoke() }
    }
}
