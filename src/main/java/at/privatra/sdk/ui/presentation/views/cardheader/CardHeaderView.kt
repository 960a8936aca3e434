/*
 * A ConstraintLayout that draws a card header (title plus scan, warning and settings icons) from a
 * CardHeaderViewModel. Assigning viewModel fills the title, icons and guideline padding, then
 * subscribes to the model's isTitleHidden stream, which fades the title out or back in. The
 * subscription is made only while none is held: attaching to the window re-subscribes, and
 * detaching clears it and disposes the view model. Every size change re-runs the same content
 * refresh so the padding is recalculated.
 */
package at.privatra.sdk.ui.presentation.views.cardheader

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.CardHeaderModel
import at.privatra.sdk.ui.databinding.BcuiViewCardHeaderBinding
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.presentation.extensions.getDrawableWithTint
import at.privatra.sdk.ui.presentation.extensions.setDebouncedClickListener
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable

class CardHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent true, so the layout's children become children of this view
     * during construction.
     */
    private val binding: BcuiViewCardHeaderBinding =
        BcuiViewCardHeaderBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Holds at most one title-hidden subscription, and its size is the guard checked in
     * observeTitleHidden.
     */
    private val disposables = CompositeDisposable()
    /**
     * Assigning null also refreshes: the title becomes empty and setupIcon maps the null states to
     * GONE.
     */
    var viewModel: CardHeaderViewModel? = null
        set(value) {
            field = value
            refreshContent()
            observeTitleHidden()
        }

    /**
     * Fades the title for 250 ms, from alpha 1 to 0 when hiding and from 0 to 1 when showing.
     * Visibility changes only in onAnimationEnd, and INVISIBLE keeps the title's space, so the
     * layout does not shift.
     */
    private fun animateTitleVisibility(hidden: Boolean) {
        val animation = if (hidden) {
            AlphaAnimation(1f, 0f)
        } else {
            AlphaAnimation(0f, 1f)
        }
        animation.duration = 250

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                // Always apply the final visibility once the fade has finished.
                binding.title.visibility = if (hidden) INVISIBLE else View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })

        binding.title.startAnimation(animation)
    }

    private fun observeTitleHidden() {
        viewModel?.also {
            // Both the viewModel setter and onAttachedToWindow call this, and the size check stops
            // them adding a second subscription. isTitleHidden replays its current value on
            // subscribe, so the first emission (false by default) starts a fade-in.
            if (disposables.size() == 0) {
                disposables.add(
                    it.isTitleHidden
                        .distinctUntilChanged()
                        .subscribeMain { hidden ->
                            animateTitleVisibility(hidden)
                        }
                )
            }
        }
    }

    private fun refreshContent() {
        with(binding) {
            title.text = viewModel?.title
            setupIcon(
                imageView = iconScanCode,
                state = viewModel?.scanIconState,
                drawableId = R.drawable.bcui_ic_qr_code_active,
                onClickListener = viewModel?.onScanClicked
            )
            setupIcon(
                imageView = iconWarning,
                state = viewModel?.warningIconState,
                drawableId = R.drawable.bcui_ic_warning_active,
                onClickListener = viewModel?.onWarningClicked
            )
            setupIcon(
                imageView = iconSettings,
                state = viewModel?.settingsIconState,
                drawableId = R.drawable.bcui_ic_settings_active,
                onClickListener = viewModel?.onSettingsClicked
            )

            // Reads the visibility that setupIcon has just set. With the warning icon visible,
            // both guidelines sit 96 dp in so the title stays centred between the icons; otherwise
            // they sit 48 dp in.
            val leftRightPaddingDp = if (iconWarning.visibility == View.VISIBLE) {
                CARD_HEADER_TEXT_CENTERED_PADDING
            } else {
                CARD_HEADER_TEXT_ALIGNED_TO_CARD_PADDING
            }
            val leftRightPadding = context.dpToPx(leftRightPaddingDp)
            startGuideline.setGuidelineBegin(leftRightPadding)
            endGuideline.setGuidelineEnd(leftRightPadding)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Detaching clears the subscription, so it is rebuilt here when the view is shown again.
        observeTitleHidden()
    }

    override fun onDetachedFromWindow() {
        // The view model is disposed together with the view's own subscription, so its
        // scroll-event subscription ends on every detach.
        viewModel?.dispose()
        disposables.clear()
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Re-runs the refresh, including the padding choice and the dp-to-px conversion, for the
        // new size.
        refreshContent()
    }

    /**
     * Maps the state to the icon: ENABLED gives a visible, enabled icon tinted privatra_blue;
     * DISABLED gives a visible, disabled icon in light blue; HIDDEN or null gives GONE. A null
     * callback makes the debounced click do nothing.
     */
    private fun setupIcon(
        imageView: ImageView,
        state: CardHeaderModel.IconState?,
        @DrawableRes drawableId: Int,
        onClickListener: (() -> Unit)?
    ) {
        imageView.isEnabled = (state == CardHeaderModel.IconState.ENABLED)
        imageView.visibility = when (state) {
            CardHeaderModel.IconState.ENABLED,
            CardHeaderModel.IconState.DISABLED -> View.VISIBLE
            CardHeaderModel.IconState.HIDDEN,
            null -> View.GONE
        }
        imageView.setImageDrawable(
            imageView.context.getDrawableWithTint(
                drawableId,
                if (state == CardHeaderModel.IconState.ENABLED) {
                    R.color.privatra_blue
                } else {
                    R.color.privatra_light_blue
                }
            )
        )
        imageView.setDebouncedClickListener { onClickListener?.invoke() }
    }

    companion object {
        /**
         * Values are in dp and are converted with dpToPx before they are applied to the
         * guidelines.
         */
        private const val CARD_HEADER_TEXT_ALIGNED_TO_CARD_PADDING = 48
        private const val CARD_HEADER_TEXT_CENTERED_PADDING = 96
    }
}
