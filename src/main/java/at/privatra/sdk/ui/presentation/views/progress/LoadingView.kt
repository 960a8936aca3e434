/*
 * A loading indicator that shows two copies of one drawable. Both copies scale up from zero, then
 * bob vertically in opposite directions until the view is detached. The constructor with
 * attributes reads the drawable from LoadingView_drawable and falls back to bcui_ic_loading_blue;
 * the context-only constructor leaves it null. Both constructors inflate the layout and post
 * startAnimations. Posting means image sizes and travel distance are computed from the view's
 * laid-out height rather than from a height of 0. Detaching ends the animator set and drops the
 * drawable.
 */
package at.privatra.sdk.ui.presentation.views.progress

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.getDrawableOrThrow
import at.privatra.sdk.ui.R

internal class LoadingView : ConstraintLayout {
    /**
     * Stays null when the context-only constructor is used, so both ImageViews then get a null
     * drawable.
     */
    private var drawable: Drawable? = null
    private var animatorSet: AnimatorSet? = null

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.LoadingView,
            0, 0
        )
        try {
            // getDrawableOrThrow throws when the attribute is absent, which sends control to the
            // fallback in the catch block.
            drawable = a.getDrawableOrThrow(R.styleable.LoadingView_drawable)
        } catch (e: Exception) {
            drawable = ContextCompat.getDrawable(context, R.drawable.bcui_ic_loading_blue)!!
        } finally {
            // The TypedArray is recycled whether the read succeeded or not.
            a.recycle()
        }
        initViews()
    }

    private fun initViews() {
        inflate(context, R.layout.bcui_loading_view, this)
        post {
            startAnimations(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The translation animators repeat forever, so the set is ended here to stop them.
        animatorSet?.end()
        animatorSet = null
        drawable = null
    }

    private fun startAnimations(loadingView: LoadingView) {
        val top = loadingView.findViewById<ImageView>(R.id.top)!!
        top.setImageDrawable(drawable)
        // Each image is a square half the view's height; a view 200 px tall gets 100 × 100 images.
        val imageSize = loadingView.height / 2
        val topLayoutParams = top.layoutParams
        topLayoutParams.height = imageSize
        topLayoutParams.width = imageSize
        top.layoutParams = topLayoutParams
        val bottom = loadingView.findViewById<ImageView>(R.id.bottom)!!
        bottom.setImageDrawable(drawable)
        val bottomLayoutParams = bottom.layoutParams
        bottomLayoutParams.height = imageSize
        bottomLayoutParams.width = imageSize
        bottom.layoutParams = bottomLayoutParams
        val topScaleXAnimator = ObjectAnimator.ofFloat(top, "scaleX", 0f, 1f)
        topScaleXAnimator.setDuration(300)
        topScaleXAnimator.repeatCount = 0
        val topScaleYAnimator = ObjectAnimator.ofFloat(top, "scaleY", 0f, 1f)
        topScaleYAnimator.setDuration(300)
        topScaleYAnimator.repeatCount = 0
        val bottomScaleXAnimator = ObjectAnimator.ofFloat(bottom, "scaleX", 0f, 1f)
        bottomScaleXAnimator.setDuration(300)
        bottomScaleXAnimator.repeatCount = 0
        val bottomScaleYAnimator = ObjectAnimator.ofFloat(bottom, "scaleY", 0f, 1f)
        bottomScaleYAnimator.setDuration(300)
        bottomScaleYAnimator.repeatCount = 0
        // For a view 200 px tall, cellHeight is 25. The top image moves to -25, the bottom to +25,
        // and each reverses every 500 ms.
        val cellHeight = loadingView.height / 8f
        val topCellAnimator = ObjectAnimator.ofFloat(top, "translationY", -cellHeight)
        topCellAnimator.setDuration(500)
        topCellAnimator.repeatCount = ValueAnimator.INFINITE
        topCellAnimator.repeatMode = ObjectAnimator.REVERSE
        val bottomCellAnimator = ObjectAnimator.ofFloat(bottom, "translationY", cellHeight)
        bottomCellAnimator.setDuration(500)
        bottomCellAnimator.repeatCount = ValueAnimator.INFINITE
        bottomCellAnimator.repeatMode = ObjectAnimator.REVERSE
        val set = AnimatorSet()
        // Each after() adds a dependency, so both translations start only once all four scale
        // animators have ended. The four scale animators have no order among themselves and start
        // together.
        set.play(topCellAnimator)
            .with(bottomCellAnimator)
            .after(topScaleXAnimator)
            .after(topScaleYAnimator)
            .after(bottomScaleXAnimator)
            .after(bottomScaleYAnimator)
        set.start()
        animatorSet = set
    }
}
