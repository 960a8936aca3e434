// Stand-in for the swipe-button library's button (the library is not served by a package
// registry): a text button that turns active when the finger slides across most of its width.
package at.privatra.sdk.ui.libraries.com.ebanx

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatTextView

class SwipeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var listener: OnStateChangeListener? = null
    private var startX = 0f

    init {
        gravity = Gravity.CENTER
    }

    fun setOnStateChangeListener(listener: OnStateChangeListener?) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startX = event.x
            // Reports true on each long enough swipe and moves nothing. The library's button drags
            // a thumb and keeps its active state.
            MotionEvent.ACTION_UP -> if (event.x - startX >= width * SWIPE_FRACTION) listener?.onStateChange(true)
        }
        return true
    }

    private companion object {
        const val SWIPE_FRACTION = 0.7f
    }
}
