/*
 * Renders one dialog action as a material button. createInstance picks a style attribute by action
 * type and stores the model and optional colours. When the view attaches to a window,
 * applyActionModel sets the title, colours, layout and click handler. A click runs the model's
 * action as read at click time.
 */
package at.privatra.sdk.bluecodesdk.presentation.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel.ActionModel
import at.privatra.sdk.bluecodesdk.presentation.extensions.dpToPx
import at.privatra.sdk.bluecodesdk.presentation.extensions.setTextColorRes
import at.privatra.sdk.bluecodesdk.presentation.extensions.setBackgroundTint
import at.privatra.sdk.bluecodesdk.presentation.extensions.setBackgroundTintRes

import com.google.android.material.button.MaterialButton

class Button @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    MaterialButton(context, attrs, defStyleAttr) {

    /**
     * Set only by createInstance, so attaching a Button built any other way fails on this
     * uninitialised property.
     */
    private lateinit var actionModel: ActionModel
    /**
     * Colour overrides handed to setTextColor and setBackgroundTint; null keeps the default for
     * the action type.
     */
    private var textColor: Int? = null
    private var backgroundColor: Int? = null

    private fun applyActionModel() {

        text = actionModel.title

        // Each type has its own defaults. For example, CANCEL with no overrides gets blue text on
        // a transparent tint, and ERROR gets white on light red.
        when (actionModel.type) {
            ActionModel.Type.PRIMARY -> {
                textColor?.let { setTextColor(it) } ?: setTextColorRes(R.color.privatra_white)
                backgroundColor?.let { setBackgroundTint(it) } ?: setBackgroundTintRes(R.color.privatra_blue)
            }
            ActionModel.Type.CANCEL -> {
                textColor?.let { setTextColor(it) } ?: setTextColorRes(R.color.privatra_blue)
                backgroundColor?.let { setBackgroundTint(it) } ?: setBackgroundTintRes(android.R.color.transparent)
            }
            ActionModel.Type.ERROR -> {
                textColor?.let { setTextColor(it) } ?: setTextColorRes(android.R.color.white)
                backgroundColor?.let { setBackgroundTint(it) } ?: setBackgroundTintRes(R.color.privatra_light_red)
            }
        }

        // Full width with an 8 dp top margin to space stacked buttons; this replaces whatever
        // layout params the parent assigned.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, context.dpToPx(8), 0, 0)
        }

        setOnClickListener {
            invokeAction()
        }
    }

    private fun invokeAction() {
        actionModel.action?.invoke()
    }

    /**
     * Runs on every attach, so detaching and reattaching applies the model again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyActionModel()
    }

    companion object {

        fun createInstance(context: Context, actionModel: ActionModel, textColor: Int? = null, backgroundColor: Int? = null): Button {
            // CANCEL uses the text-button style attribute; PRIMARY and ERROR use the regular
            // button style.
            val defStyle = when (actionModel.type) {
                ActionModel.Type.PRIMARY -> R.attr.bcuiButton
                ActionModel.Type.CANCEL -> R.attr.bcuiButtonTextButton
                ActionModel.Type.ERROR -> R.attr.bcuiButton
            }
            val button = Button(context, null, defStyle)
            button.actionModel = actionModel
            button.textColor = textColor
            button.backgroundColor = backgroundColor
            return button
        }
    }
}
