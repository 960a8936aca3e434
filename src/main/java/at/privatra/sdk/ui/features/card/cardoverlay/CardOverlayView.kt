/*
 * Renders an overlay of a title, a message and up to two buttons, taking every text, color,
 * visibility and click handler from a CardOverlayViewModel's getters. Binding runs each time a
 * model is assigned and again each time the view is attached to a window, so a model set before
 * attaching is applied twice. Detaching disposes the model. A layout listener on the message
 * lowers its line count to fit the height it was given.
 */
package at.privatra.sdk.ui.features.card.cardoverlay

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import at.privatra.sdk.ui.databinding.BcuiViewCardOverlayBinding
import at.privatra.sdk.ui.presentation.extensions.setBackgroundColorRes
import at.privatra.sdk.ui.presentation.extensions.setBackgroundTintRes
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.extensions.setStrokeColorRes
import at.privatra.sdk.ui.presentation.extensions.setTextColorRes
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.floor

/**
 * Custom View that displays a message and up to two buttons which trigger a specific action.
 */
class CardOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The ViewModel used by this View.
     */
    var viewModel: CardOverlayViewModel? = null
        set(value) {
            // Binding follows at once; a null model skips the content block, but the message
            // layout listener is still added.
            field = value
            bindViewModel()
        }

    /**
     * Inflated and attached to this layout during construction, so the child views exist before
     * any model can be assigned.
     */
    private val binding = BcuiViewCardOverlayBinding.inflate(LayoutInflater.from(context), this, true)
    private val disposables = CompositeDisposable()

    private fun bindViewModel() {
        viewModel?.let { viewModel ->
            binding.overlayTitle.text = viewModel.title
            binding.overlayMessage.text = viewModel.message

            binding.overlayTitle.setTextColorRes(viewModel.textColor)
            binding.overlayMessage.setTextColorRes(viewModel.textColor)
            binding.root.setBackgroundColorRes(viewModel.backgroundColor)

            // With exactly one button, both buttons switch to wrap content, replacing whatever
            // width the layout gave them; with zero or two buttons the widths stay as they are.
            if (viewModel.numOfButtons == 1) {
                binding.overlayButtonPrimary.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.overlayButtonSecondary.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            binding.overlayButtonPrimary.setOnClickListener { viewModel.onPrimaryButtonClicked() }
            binding.overlayButtonPrimary.setTextColorRes(viewModel.primaryButtonTextColor)
            binding.overlayButtonPrimary.setBackgroundTintRes(viewModel.primaryButtonBackgroundColor)
            binding.overlayButtonPrimary.text = viewModel.primaryButtonTitle
            binding.overlayButtonPrimary.setBooleanVisibility(viewModel.primaryButtonVisibility)

            binding.overlayButtonSecondary.setOnClickListener { viewModel.onSecondaryButtonClicked() }
            // One tint drives both the text and the stroke of the secondary button.
            binding.overlayButtonSecondary.apply {
                val tintColor = viewModel.secondaryButtonTintColor
                setTextColorRes(tintColor)
                setStrokeColorRes(tintColor)
            }
            binding.overlayButtonSecondary.text = viewModel.secondaryButtonTitle
            binding.overlayButtonSecondary.setBooleanVisibility(viewModel.secondaryButtonVisibility)
        }

        // Each bind adds another listener; it compares the new and old top and bottom to detect a
        // change in the message height.
        binding.overlayMessage.addOnLayoutChangeListener { _, _, top, _, bottom,
                                                           _, oldTop, _, oldBottom ->
            @Suppress("DEPRECATION")
            val handler = Handler()
            // Posted so the max lines are adjusted after the current layout pass.
            handler.post {
                val heightChanged = (bottom - top) != (oldBottom - oldTop)

                // Both old top and old bottom must be positive, so a layout whose old bounds are
                // still zero is skipped. Example: a height of 130 px with a textSize of 40 px
                // gives floor(3.25) = 3 lines; 260 px gives 6, capped to 5.
                if (heightChanged && oldBottom > 0 && oldTop > 0) {
                    binding.overlayMessage.maxLines =
                        minOf(floor(binding.overlayMessage.height / binding.overlayMessage.textSize).toInt(), 5)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The current model is applied again on every attach.
        bindViewModel()
    }

    override fun onDetachedFromWindow() {
        // The model is disposed before this view's own disposables are cleared; the model
        // reference stays, so a later attach binds the same model again.
        viewModel?.dispose()
        disposables.clear()
        super.onDetachedFromWindow()
    }

    companion object
}
