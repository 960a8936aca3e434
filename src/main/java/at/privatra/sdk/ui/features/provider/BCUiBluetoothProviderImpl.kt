package at.privatra.sdk.ui.features.provider

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

import at.privatra.sdk.ui.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiBluetoothNotAvailableError
import at.privatra.sdk.bluecodesdk.business.models.BCUiBluetoothPermissionError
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
 * Bluetooth checks for the UI. requestBluetooth checks hardware and adapter state, and
 * requestBluetoothPermission handles the runtime permissions. System prompts go through
 * permissionRequest and explanatory dialogs go through messageRequest.
 */
class BCUiBluetoothProviderImpl(
    val context: Context,
    private val permissionRequest: ViewRequestImpl<PermissionRequest>,
    private val messageRequest: ViewRequestImpl<MessageRequest>,
) : BCUiBluetoothProvider {
    override fun requestBluetooth(
        success: () -> Unit,
        error: (BCUiError) -> Unit,
    ) {
        // Without Bluetooth LE hardware the request fails at once with no dialog, because no
        // setting can fix that.
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            error(BCUiBluetoothNotAvailableError)
        } else {
            // A missing service, a non-BluetoothManager result or a null adapter all count as
            // disabled, so they reach the settings dialog instead of throwing.
            val bluetoothManager =
                context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            val enabled = bluetoothManager?.adapter?.isEnabled ?: false
            if (!enabled) {
                // Neither success nor error is called on this path. The user is only offered
                // Bluetooth settings, and the caller must call requestBluetooth again afterwards.
                messageRequest.raise(
                    DialogRequest(
                        BCUiDialogModel(
                            iconRes = R.drawable.bcui_ic_error,
                            iconTintColorRes = R.color.privatra_blue,
                            title = context.getString(R.string.bcui_permission_bluetooth_disabled_title),
                            message = context.getString(R.string.bcui_permission_bluetooth_disabled_message),
                            actions =
                                listOf(
                                    context.getCancelButton(),
                                    context.getSettingsButton {
                                        // The flag is required because context need not be an
                                        // Activity. Starting an activity from a non-Activity
                                        // context without it throws.
                                        context.startActivity(
                                            Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                        )
                                    },
                                ),
                        ),
                    ),
                )
            } else {
                success()
            }
        }
    }

    override fun requestBluetoothPermission(
        success: () -> Unit,
        error: (BCUiError) -> Unit,
    ) {
        // The first attempt allows a rationale. If one is needed, the dialog's continue button
        // retries with rationale false, so the explanation is not shown a second time.
        requestPermission(true, success, error)
    }

    private fun requestPermission(
        rationale: Boolean,
        success: () -> Unit,
        error: (BCUiError) -> Unit,
    ) {
        // Both permissions are requested together, and one result covers the pair.
        permissionRequest.raise(
            PermissionRequest(
                permissions =
                    arrayOf(
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN,
                    ),
                rationale,
            ) { permissionResult ->
                when (permissionResult) {
                    PermissionRequest.PermissionResult.GRANTED -> success()
                    PermissionRequest.PermissionResult.DENIED -> error(BCUiBluetoothPermissionError)
                    // Choosing cancel here ends the flow without calling success or error.
                    PermissionRequest.PermissionResult.ASK_PERMISSION_RATIONALE -> {
                        messageRequest.raise(
                            DialogRequest(
                                BCUiDialogModel(
                                    iconRes = R.drawable.bcui_ic_error,
                                    iconTintColorRes = R.color.privatra_blue,
                                    title = String.format(context.getString(R.string.bcui_blueBuy_bluetoothDialog_title), context.getApplicationName()),
                                    message = context.getString(R.string.bcui_blueBuy_bluetoothDialog_message),
                                    actions =
                                        listOf(
                                            context.getCancelButton(),
                                            context.getContinueButton { requestPermission(false, success, error) },
                                        ),
                                ),
                            ),
                        )
                    }
                    // The system will not prompt again, so the only way forward is this app's
                    // details page in system settings. No callback fires here.
                    PermissionRequest.PermissionResult.PERMANENTLY_DENIED -> {
                        messageRequest.raise(
                            DialogRequest(
                                BCUiDialogModel(
                                    iconRes = R.drawable.bcui_ic_error,
                                    iconTintColorRes = R.color.privatra_blue,
                                    title = context.getString(R.string.bcui_permission_bluetooth_denied_title),
                                    message =
                                        String.format(
                                            context.getString(R.string.bcui_permission_bluetooth_denied_message),
                                            context.getApplicationName(),
                                        ),
                                    actions =
                                        listOf(
                                            context.getCancelButton(),
                                            context.getSettingsButton {
                                                // The "package" URI with this app's package name
                                                // opens its own settings page rather than the
                                                // general list.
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
