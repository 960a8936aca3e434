package at.privatra.sdk.ui.presentation.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import at.privatra.sdk.ui.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel.ActionModel

/**
 * Builds the "no machines" dialog with a cancel-type close button first and a retry button second;
 * retry runs primaryAction, close runs secondaryAction.
 */
fun getBluebuyErrorNoMachines(
    context: Context,
    primaryAction: (() -> Unit)? = null,
    secondaryAction: (() -> Unit)? = null
): BCUiDialogModel = BCUiDialogModel(
    R.drawable.bcui_ic_error,
    R.color.privatra_blue,
    title = context.getCustomString(R.string.bcui_blueBuy_error_noMachines_title),
    message = context.getCustomString(R.string.bcui_blueBuy_error_noMachines_message),
    actions = listOf(
        context.getCloseButton(BCUiDialogModel.ActionModel.Type.CANCEL, secondaryAction),
        context.getRetryButton(primaryAction)
    )
)

/**
 * Both icons use the same blue tint; only the drawable differs.
 */
fun Context.getErrorIcon(): Drawable? = getDrawableWithTint(R.drawable.bcui_ic_error, R.color.privatra_blue)

fun Context.getSuccessIcon(): Drawable? = getDrawableWithTint(R.drawable.bcui_ic_success, R.color.privatra_blue)

/**
 * Close, continue and settings wrap the callback in a non-null lambda, so the button always has an
 * action even when none is passed; retry and cancel store the nullable callback as is.
 */
fun Context.getCloseButton(
    type: BCUiDialogModel.ActionModel.Type = ActionModel.Type.PRIMARY,
    action: (() -> Unit)? = null
): ActionModel = ActionModel(getString(R.string.bcui_button_close), type).apply { this.action = { action?.invoke() } }

fun Context.getContinueButton(action: (() -> Unit)? = null): ActionModel =
    ActionModel(getString(R.string.bcui_button_continue), ActionModel.Type.PRIMARY).apply { this.action = { action?.invoke() } }

fun Context.getRetryButton(action: (() -> Unit)? = null): ActionModel =
    ActionModel(getString(R.string.bcui_button_retry), ActionModel.Type.PRIMARY).apply { this.action = action }

fun Context.getCancelButton(action: (() -> Unit)? = null): ActionModel =
    ActionModel(getString(R.string.bcui_button_cancel), ActionModel.Type.CANCEL).apply { this.action = action }

fun Context.getSettingsButton(action: (() -> Unit)? = null): ActionModel =
    ActionModel(getString(R.string.bcui_button_settings), ActionModel.Type.PRIMARY).apply { this.action = { action?.invoke() } }
