/*
 * Builds the dialog models and action buttons for the payment UI, with every caption resolved from
 * the given context. The button builders attach a callback in one of two ways. Close, continue and
 * settings wrap it in a non-null lambda. Retry and cancel store it as given. Error-handler
 * overloads first turn the handler into a plain callback that posts dismissal requests to the
 * payment view through the notification repository.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import at.privatra.sdk.ui.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel.ActionModel
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.presentation.viewservices.navigation.DismissBottomSheet
import at.privatra.sdk.ui.presentation.viewservices.navigation.DismissBottomSheets
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationEventForPaymentView
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest

/**
 * The close button comes first, has the CANCEL type and runs secondaryAction. The retry button
 * follows and runs primaryAction. With no callbacks, close still gets a lambda that does nothing,
 * while retry's action stays null.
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

fun Context.getErrorIcon(): Drawable? = getDrawableWithTint(R.drawable.bcui_ic_error, R.color.privatra_blue)

fun Context.getSuccessIcon(): Drawable? = getDrawableWithTint(R.drawable.bcui_ic_success, R.color.privatra_blue)

/**
 * The callback is wrapped so the model's action is a non-null lambda even when no callback is
 * passed. The continue and settings buttons do the same.
 */
fun Context.getCloseButton(
    type: BCUiDialogModel.ActionModel.Type = ActionModel.Type.PRIMARY,
    action: (() -> Unit)? = null
): ActionModel = ActionModel(getString(R.string.bcui_button_close), type).apply { this.action = { action?.invoke() } }

fun Context.getContinueButton(action: (() -> Unit)? = null): ActionModel =
    ActionModel(getString(R.string.bcui_button_continue), ActionModel.Type.PRIMARY).apply { this.action = { action?.invoke() } }

/**
 * The callback is stored as is, so a null argument leaves the model's action null. The cancel
 * button does the same.
 */
fun Context.getRetryButton(action: (() -> Unit)? = null): ActionModel =
    ActionModel(getString(R.string.bcui_button_retry), ActionModel.Type.PRIMARY).apply { this.action = action }

fun Context.getCancelButton(action: (() -> Unit)? = null): ActionModel =
    ActionModel(getString(R.string.bcui_button_cancel), ActionModel.Type.CANCEL).apply { this.action = action }

fun Context.getSettingsButton(action: (() -> Unit)? = null): ActionModel =
    ActionModel(getString(R.string.bcui_button_settings), ActionModel.Type.PRIMARY).apply { this.action = { action?.invoke() } }

/**
 * The error-handler form of a button: the handler gets the error (none from a button), a closure
 * that closes the web view (every bottom sheet) and one that dismisses the bottom sheet, both
 * carried out by the payment view; a message dialog also closes itself after any action.
 */
typealias ErrorHandler = (BCUiError?, () -> Unit, () -> Unit) -> Boolean

/**
 * The repository is looked up in Koin only when the button is pressed, not when it is built. The
 * handler's Boolean result is dropped.
 */
private fun ErrorHandler.toAction(): () -> Unit = {
    val navigate = { request: NavigationRequest ->
        KoinContext.getKoin().get<NotificationRepository>().post(NavigationEventForPaymentView(request))
    }
    this(null, { navigate(DismissBottomSheets) }, { navigate(DismissBottomSheet) })
}

/**
 * The named argument keeps the default PRIMARY type.
 */
fun Context.getCloseButton(errorHandler: ErrorHandler): ActionModel = getCloseButton(action = errorHandler.toAction())

/**
 * The handler becomes a plain callback, so this resolves to the function-typed overload and gives
 * a CANCEL button.
 */
fun Context.getCancelButton(errorHandler: ErrorHandler): ActionModel = getCancelButton(errorHandler.toAction())
