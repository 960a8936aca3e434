/*
 * A MaterialButton built from a dialog ActionModel through createInstance, which picks the theme
 * style attribute from the action type. The title, colors, layout params and click handler are
 * applied only in onAttachedToWindow. Optional color ints override each type's default color
 * resources.
 */
package at.privatra.sdk.ui.presentation.views.button

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.ui.presentation.extensions.setBackgroundTint
import at.privatra.sdk.ui.presentation.extensions.setBackgroundTintRes
import at.privatra.sdk.ui.presentation.extensions.setTextColorRes
import com.google.android.material.button.MaterialButton

class Button @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialButton(context, attrs, defStyleAttr) {
    /**
     * Set only by createInstance; a Button created any other way throws
     * UninitializedPropertyAccessException when it is attached.
     */
    private lateinit var actionModel: BCUiDialogModel.ActionModel
    private var textColor: Int? = null
    private var backgroundColor: Int? = null

    companion object {
        fun createInstance(
            context: Context, actionModel: BCUiDialogModel.ActionModel, textColor: Int? = null, backgroundColor: Int? = null
        ): Button {
            // CANCEL uses the text-button style attribute, while PRIMARY and ERROR share the
            // filled button style.
            val defStyleAttr = when (actionModel.type) {
                BCUiDialogModel.ActionModel.Type.CANCEL -> R.attr.bcuiButtonTextButton
                BCUiDialogModel.ActionModel.Type.PRIMARY -> R.attr.bcuiButton
                BCUiDialogModel.ActionModel.Type.ERROR -> R.attr.bcuiButton
            }

            return Button(context, null, defStyleAttr).apply {
                this.actionModel = actionModel
                this.textColor = textColor
                this.backgroundColor = backgroundColor
            }
        }
    }

    /**
     * Runs on every attach, so a detached and re-attached button gets its text, colors, layout
     * params and listener applied again.
     */
    private fun applyStyle() {
        text = actionModel.title

        when (actionModel.type) {
            BCUiDialogModel.ActionModel.Type.PRIMARY -> {
                // A supplied color int takes priority over the resource default; for example, a
                // PRIMARY button with a null textColor gets privatra_white.
                textColor?.let { setTextColor(it) } ?: setTextColorRes(R.color.privatra_white)
                backgroundColor?.let { setBackgroundTint(it) } ?: setBackgroundTintRes(R.color.privatra_blue)
            }
            BCUiDialogModel.ActionModel.Type.CANCEL -> {
                textColor?.let { setTextColor(it) } ?: setTextColorRes(R.color.privatra_blue)
                backgroundColor?.let { setBackgroundTint(it) } ?: setBackgroundTintRes(android.R.color.transparent)
            }
            BCUiDialogModel.ActionModel.Type.ERROR -> {
                textColor?.let { setTextColor(it) } ?: setTextColorRes(android.R.color.white)
                backgroundColor?.let { setBackgroundTint(it) } ?: setBackgroundTintRes(R.color.privatra_light_red)
            }
        }

        // Full width with an 8dp top margin; this replaces any layout params the parent gave the
        // button.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, context.dpToPx(8), 0, 0)
        }

        setOnClickListener {
            // A null action makes the tap do nothing.
            actionModel.action?.invoke()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        applyStyle()
    }
}
