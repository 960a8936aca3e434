/*
 * Turns an SDK error into an error dialog model that has exactly one primary button. A when
 * expression picks a title and message resource pair for each known error. A generic error
 * supplies its own message text, and any other error gets the no-connectivity texts. Two private
 * builders share the layout: the first resolves the message resource, then hands off to the
 * second, which fixes the icon, the color and the single button.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.content.Context
import android.os.Build
import androidx.annotation.StringRes
import at.privatra.sdk.ui.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiBluebuyNotSupportedError
import at.privatra.sdk.bluecodesdk.business.models.BCUiBluetoothNotAvailableError
import at.privatra.sdk.bluecodesdk.business.models.BCUiBluetoothPermissionError
import at.privatra.sdk.bluecodesdk.business.models.BCUiCameraPermissionError
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel.ActionModel
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.models.BCUiGenericError
import at.privatra.sdk.bluecodesdk.business.models.BCUiHttpError
import at.privatra.sdk.bluecodesdk.business.models.BCUiLocationPermissionError
import at.privatra.sdk.bluecodesdk.business.models.BCUiMCommerceError
import at.privatra.sdk.bluecodesdk.business.models.BCUiNoPayableAccountsError
import at.privatra.sdk.bluecodesdk.business.models.BCUiNoVendingMachineConnectedError
import at.privatra.sdk.bluecodesdk.business.models.BCUiVendingMachineNotFoundError

/**
 * The listed errors are compared with equals, and BCUiGenericError is matched by type. Anything
 * unmatched falls to the no-connectivity dialog. actionCaption is used only in that fallback;
 * every other branch passes null, so its button reads as close. Example: BCUiHttpError gives the
 * http title and message and one close button that runs action.
 */
fun BCUiError.toDialogModel(context: Context, actionCaption: Int? = null, action: (() -> Unit)? = null): BCUiDialogModel {
    return when (this) {
        BCUiNoPayableAccountsError ->
            createDialogModel(
                context, R.string.bcui_blueBuy_error_noPayableAccounts_title,
                R.string.bcui_blueBuy_error_noPayableAccounts_message, null, action
            )
        BCUiHttpError -> createDialogModel(context, R.string.bcui_error_http_title, R.string.bcui_error_http_message, null, action)
        BCUiBluetoothPermissionError -> {
            // From Android 12 (API 31), Bluetooth access needs runtime permissions, so the denied
            // texts are shown there. Earlier versions get the disabled texts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                createDialogModel(
                    context,
                    R.string.bcui_permission_bluetooth_denied_title,
                    R.string.bcui_permission_bluetooth_denied_message,
                    null,
                    action
                )
            } else {
                createDialogModel(
                    context,
                    R.string.bcui_permission_bluetooth_disabled_title,
                    R.string.bcui_permission_bluetooth_disabled_message,
                    null,
                    action
                )
            }
        }
        BCUiCameraPermissionError ->
            createDialogModel(
                context,
                R.string.bcui_permission_camera_denied_title,
                R.string.bcui_permission_camera_denied_message,
                null,
                action
            )
        BCUiLocationPermissionError ->
            createDialogModel(
                context, R.string.bcui_permission_location_denied_title,
                R.string.bcui_permission_location_denied_message, null, action
            )
        BCUiBluetoothNotAvailableError ->
            createDialogModel(
                context, R.string.bcui_error_bluebuy_noBluetooth_title,
                R.string.bcui_error_bluebuy_noBluetooth_message, null, action
            )
        BCUiBluebuyNotSupportedError ->
            createDialogModel(
                context, R.string.bcui_error_bluebuy_notSupported_title,
                R.string.bcui_error_bluebuy_notSupported_message, null, action
            )
        BCUiVendingMachineNotFoundError ->
            createDialogModel(
                context, R.string.bcui_blueBuy_error_noMachines_title,
                R.string.bcui_blueBuy_error_noMachines_message, null, action
            )
        BCUiNoVendingMachineConnectedError ->
            createDialogModel(
                context, R.string.bcui_error_bluebuy_noConnection_title,
                R.string.bcui_error_bluebuy_noConnection_message, null, action
            )
        BCUiMCommerceError ->
            createDialogModel(context, R.string.bcui_error_mCommerce_title, R.string.bcui_error_mCommerce_message, null, action)
        is BCUiGenericError -> createDialogModelWithText(context, R.string.bcui_error_general_title, message, null, action)
        else -> createDialogModelWithText(context, R.string.bcui_error_noConnectivity_title, context.getCustomString(R.string.bcui_error_noConnectivity_message), actionCaption, action)
    }
}

/**
 * Resolves the message resource with getCustomString, then delegates, so resource-based and
 * text-based dialogs share one layout.
 */
private fun createDialogModel(
    context: Context,
    @StringRes mainTextRes: Int,
    @StringRes subTextRes: Int,
    @StringRes actionCaption: Int? = null,
    action: (() -> Unit)? = null
): BCUiDialogModel {
    return createDialogModelWithText(context, mainTextRes, context.getCustomString(subTextRes), actionCaption, action)
}

/**
 * Every dialog built here uses the error icon and the blue color and has a single PRIMARY button.
 */
private fun createDialogModelWithText(
    context: Context,
    @StringRes mainTextRes: Int,
    text: String,
    actionCaption: Int? = null,
    action: (() -> Unit)?
): BCUiDialogModel {
    // The action is stored as given, so a null action leaves the button's action null.
    return BCUiDialogModel(
        R.drawable.bcui_ic_error,
        R.color.privatra_blue,
        title = context.getCustomString(mainTextRes),
        message = text,
        actions = listOf(
            ActionModel(
                context.getString(
                    if (actionCaption == null) {
                        // With no caption given, the button falls back to the close label.
                        R.string.bcui_button_close
                    } else {
                        actionCaption
                    }
                ), ActionModel.Type.PRIMARY
            ).apply { this.action = action }
        )
    )
}
