/*
 * A PIN entry pad view that shows one bubble per expected digit above twelve buttons, and mirrors
 * a NumberPadViewModel. Assigning viewModel wires each MaterialButton to its CircleButtonModel and
 * subscribes to the model's dot count, PIN and shake relays. Presses flow back by invoking the
 * model's actions, and relay emissions flow forward into bubble and button updates. All
 * subscriptions share one CompositeDisposable, which is cleared on detach and refilled on attach.
 */
package at.privatra.sdk.ui.features.pin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.databinding.BcuiViewNumberPadBinding
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.extensions.setInvertedBooleanVisibility
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.presentation.extensions.setBackgroundTintRes
import at.privatra.sdk.ui.utils.rx.subscribeMain
import com.google.android.material.button.MaterialButton
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.inject

class NumberPad @JvmOverloads constructor(context: Context,
                                          attrs: AttributeSet? = null,
                                          defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent {

    /**
     * Inflated with attachToParent true, so the pad's layout becomes this view's children when the
     * view is constructed.
     */
    private val binding = BcuiViewNumberPadBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Holds every subscription made by bindViewModel and bindButton, including each button's
     * hidden stream. It is cleared rather than disposed, so it can be filled again after a detach.
     */
    private val disposables = CompositeDisposable()

    private val settingsRepository: SettingsRepository by inject()

    var viewModel: NumberPadViewModel? = null
        set(value) {
            field = value
            // Binding starts as soon as a model is assigned. Assigning null binds nothing, and the
            // bubbles and buttons keep their last state.
            bindViewModel()
        }

    private fun bindViewModel() {
        viewModel?.let { viewModel ->
            bindButton(binding.button0, viewModel.button0)
            bindButton(binding.button1, viewModel.button1)
            bindButton(binding.button2, viewModel.button2)
            bindButton(binding.button3, viewModel.button3)
            bindButton(binding.button4, viewModel.button4)
            bindButton(binding.button5, viewModel.button5)
            bindButton(binding.button6, viewModel.button6)
            bindButton(binding.button7, viewModel.button7)
            bindButton(binding.button8, viewModel.button8)
            bindButton(binding.button9, viewModel.button9)
            bindButton(binding.buttonClear, viewModel.buttonClear)
            bindButton(binding.buttonBiometrics, viewModel.buttonBiometrics)
            // updateDots only recolours bubbles that already exist, so it relies on updateBubbles
            // having created them from the dot count.
            disposables.add(viewModel.numberOfDots.subscribeMain { updateBubbles(it) })
            disposables.add(viewModel.pin.subscribeMain { updateDots(viewModel, it) })
            disposables.add(viewModel.shake.subscribeMain { shake() })
        }
    }

    /**
     * The bindings are cleared on detach and made again here, so a view attached again follows its
     * model; the model itself is not disposed, so it keeps working after a detach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clearing first stops a model that the setter already bound from getting a second set of
        // subscriptions on attach.
        disposables.clear()
        bindViewModel()
    }

    override fun onDetachedFromWindow() {
        disposables.clear()
        super.onDetachedFromWindow()
    }

    private fun updateBubbles(numberOfBubbles: Int) {
        binding.bubblesView.removeAllViews()
        // Every bubble is created unfilled here, and updateDots fills them. For 4 dots the row
        // holds four 16 dp images, each with 8 dp side margins, so it is 128 dp wide in all.
        for (i in (0 until numberOfBubbles)) {
            val view = ImageView(context)
            val size = view.context.dpToPx(16)
            val margin = view.context.dpToPx(8)
            view.layoutParams = LinearLayout.LayoutParams(size, size).apply {
                setMargins(margin, 0, margin, 0)
            }
            view.setImageDrawable(ContextCompat.getDrawable(
                    view.context,
                    if (settingsRepository.config.enableTransparentBackground) {
                        R.drawable.bcui_shape_round_transparent
                    } else {
                        R.drawable.bcui_shape_round
                    }))
            binding.bubblesView.addView(view)
        }
    }

    private fun updateDots(viewModel: NumberPadViewModel, pin: ByteArray) {
        // The count comes from the model's digit list, not from the emitted array. With 2 digits
        // entered and 4 bubbles, children 0 and 1 get the filled shape and children 2 and 3 the
        // empty one.
        val numberOfFilledDots = viewModel.numberOfFilledDots
        for (i in 0 until binding.bubblesView.childCount) {
            (binding.bubblesView.getChildAt(i) as? ImageView)?.setImageDrawable(ContextCompat.getDrawable(
                    context,
                    if (i < numberOfFilledDots) {
                        R.drawable.bcui_shape_round_filled
                    } else {
                        if (settingsRepository.config.enableTransparentBackground) {
                            R.drawable.bcui_shape_round_transparent
                        } else {
                            R.drawable.bcui_shape_round
                        }
                    }))
        }
    }

    private fun shake() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.bcui_anim_shake)
        binding.bubblesView.startAnimation(animation)
    }

    private fun bindButton(button: MaterialButton, buttonModel: CircleButtonModel) {
        // Title and icon are set only when the model provides one; otherwise the values from the
        // layout stay.
        buttonModel.title?.let(button::setText)
        buttonModel.iconRes?.let(button::setIconResource)
        button.setOnClickListener {
            onButtonClick(buttonModel, it)
        }
        disposables.add(buttonModel.isHidden.subscribeMain { bindHidden(button, it) })
        // Without the transparent-background setting, the tint from the layout is left untouched.
        if (settingsRepository.config.enableTransparentBackground) {
            button.setBackgroundTintRes(R.color.bcui_color_selector_button_inverse_transparent)
        }
    }

    private fun onButtonClick(circleButtonModel: CircleButtonModel, view: View) {
        // A model with no action ignores the press.
        circleButtonModel.action?.invoke()
    }

    private fun bindHidden(button: MaterialButton, hidden: Boolean?) {
        // A null hidden value counts as not hidden.
        button.setInvertedBooleanVisibility(hidden ?: false)
    }
}
