/*
 * Asks for the camera runtime permission and reports the outcome through the caller's success and
 * error callbacks, explaining refusals with dialogs. permissionRequest raises the system request
 * and messageRequest shows the dialogs; the class keeps no state between calls. A rationale result
 * leads to a dialog whose Continue button repeats the request with rationale off, and a permanent
 * refusal leads to a dialog that can open app settings. The permanent-refusal dialog, and any
 * result outside the handled ones, end the flow without calling either callback.
 */
package at.privatra.sdk.ui.features.provider

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import at.privatra.sdk.ui.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiCameraPermissionError
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.ui.presentation.extensions.getApplicationName
import at.privatra.sdk.ui.presentation.extensions.getCancelButton
import at.privatra.sdk.ui.presentation.extensions.getContinueButton
import at.privatra.sdk.ui.presentation.extensions.getSettingsButton
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest

/**
 * Internal, so only this module builds it; the context needs no Activity because the settings
 * launch adds FLAG_ACTIVITY_NEW_TASK.
 */
internal class BCUiCameraProviderImpl(
    val context: Context,
    private val permissionRequest: ViewRequestImpl<PermissionRequest>,
    private val messageRequest: ViewRequestImpl<MessageRequest>,
) : BCUiCameraProvider {
    /**
     * This entry point always begins with rationale set to true; the false pass comes only from
     * the rationale dialog.
     */
    override fun requestCameraPermission(
        success: () -> Unit,
        error: (BCUiError) -> Unit,
    ) {
        requestPermission(true, success, error)
    }

    private fun requestPermission(
        rationale: Boolean,
        success: () -> Unit,
        error: (BCUiError) -> Unit,
    ) {
        permissionRequest.raise(
            PermissionRequest(
                permissions = arrayOf(Manifest.permission.CAMERA),
                rationale,
            ) { permissionResult ->
                when (permissionResult) {
                    // GRANTED and DENIED are the only results that reach the caller directly;
                    // DENIED passes BCUiCameraPermissionError to error.
                    PermissionRequest.PermissionResult.GRANTED -> success()
                    PermissionRequest.PermissionResult.DENIED -> error(BCUiCameraPermissionError)
                    // The title is formatted with the app name; Continue reruns requestPermission
                    // with rationale false and the original callbacks.
                    PermissionRequest.PermissionResult.ASK_PERMISSION_RATIONALE -> {
                        messageRequest.raise(
                            DialogRequest(
                                BCUiDialogModel(
                                    iconRes = R.drawable.bcui_ic_error,
                                    iconTintColorRes = R.color.privatra_blue,
                                    title = String.format(context.getString(R.string.bcui_permission_camera_title), context.getApplicationName()),
                                    message = context.getString(R.string.bcui_permission_camera_message),
                                    actions =
                                        listOf(
                                            context.getCancelButton(),
                                            context.getContinueButton { requestPermission(false, success, error) },
                                        ),
                                ),
                            ),
                        )
                    }
                    // A permanent refusal leaves settings as the only route, so the dialog's
                    // settings button opens this app's details page.
                    PermissionRequest.PermissionResult.PERMANENTLY_DENIED -> {
                        messageRequest.raise(
                            DialogRequest(
                                BCUiDialogModel(
                                    iconRes = R.drawable.bcui_ic_error,
                                    iconTintColorRes = R.color.privatra_blue,
                                    title = context.getString(R.string.bcui_permission_camera_denied_title),
                                    message =
                                        String.format(
                                            context.getString(R.string.bcui_permission_camera_denied_message),
                                            context.getApplicationName(),
                                        ),
                                    actions =
                                        listOf(
                                            context.getCancelButton(),
                                            context.getSettingsButton {
                                                // The new-task flag lets the launch work from an
                                                // application context; the package: URI selects this
                                                // app's entry.
                                                context.startActivity(
                                                    Intent(
                                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                        Uri.fromParts("package", context.packageName, null),
                                                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                                )
                                            },
                                        ),
                                ),
                            ),
                        )
                    }
                    else -> {
                        // do nothing
                    }
                }
            },
        )
    }
}
