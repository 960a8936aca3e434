/*
 * Gets a device location for the SDK UI by checking the runtime permission and whether location
 * services are on, and falls back to a configured default location when it can't. All three public
 * methods go through requestPermission, which raises a PermissionRequest and maps each result to a
 * callback or to one of three dialogs raised through messageRequest. The settingsRepository config
 * is read on every call: forceDefaultLocation skips everything else, and defaultLocation is the
 * fallback. Location reads run in GlobalScope coroutines, so the success callbacks can be called
 * off the caller's thread.
 */
package at.privatra.sdk.ui.features.provider

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Build
import android.provider.Settings

import at.privatra.sdk.ui.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.models.BCUiLocationPermissionError
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.extensions.getApplicationName
import at.privatra.sdk.ui.presentation.extensions.getCancelButton
import at.privatra.sdk.ui.presentation.extensions.getContinueButton
import at.privatra.sdk.ui.presentation.extensions.getSettingsButton
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.location.LocationService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest.PermissionResult

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.core.component.inject

/**
 * Takes the two view request channels from the caller and resolves its other dependencies through
 * Koin.
 */
internal class BCUiLocationProviderImpl(
    private val context: Context,
    private val permissionRequest: ViewRequestImpl<PermissionRequest>,
    private val messageRequest: ViewRequestImpl<MessageRequest>
) : BCUiLocationProvider, KoinComponent {

    /**
     * Koin's inject() is a lazy delegate, so these are looked up on first use and not when the
     * object is built.
     */
    private val settingsRepository: SettingsRepository by inject()
    private val locationService: LocationService by inject()

    //region public methods
    override fun getLocation(
        success: (location: Location) -> Unit,
        error: (error: BCUiError) -> Unit,
        forceLocationRequest: Boolean
    ) {
        // When the config forces the default location, no permission prompt and no location read
        // happen at all.
        if (settingsRepository.config.forceDefaultLocation) {
            deliverDefaultLocation(success, error)
            return
        }

        // Without forceLocationRequest, the location is read without asking for permission. A null
        // result falls back to the default location.
        if (!forceLocationRequest) {
            // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so success or
            // error is called on a background thread.
            GlobalScope.launch {
                val lastLocation = locationService.getLocation()
                if (lastLocation != null) {
                    success.invoke(lastLocation)
                } else {
                    deliverDefaultLocation(success, error)
                }
            }
        } else {
            // A permission failure falls back to the default location. The caller's error callback
            // fires only when no default location is configured.
            requestPermission(showRationale = true,
                success = {
                    if (locationService.isLocationServiceEnabled()) {
                        GlobalScope.launch {
                            val location = locationService.getLocation()
                            if (location != null) {
                                success.invoke(location)
                            } else {
                                deliverDefaultLocation(success, error)
                            }
                        }
                    } else {
                        // On this path neither success nor error is called. The caller gets no
                        // result and only sees the settings dialog.
                        openLocationServiceDialog()
                    }
                },
                error = {
                    deliverDefaultLocation(success, error)
                })
        }
    }

    /**
     * The caller's error receives BCUiLocationPermissionError for a denial, or when Cancel is
     * pressed in either dialog.
     */
    override fun requestLocationPermission(
        success: () -> Unit,
        error: (error: BCUiError) -> Unit
    ) {
        requestPermission(showRationale = true, success = success, error = error)
    }


    /**
     * Succeeds only when the permission is granted and location services are already on. If
     * services are off, the user is shown the settings dialog and no callback fires.
     */
    override fun requestLocationService(success: () -> Unit, error: (error: BCUiError) -> Unit) {
        requestPermission(showRationale = true,
            success = {
                if (locationService.isLocationServiceEnabled()) {
                    success.invoke()
                } else {
                    openLocationServiceDialog()
                }
            },
            error = {
                error.invoke(BCUiLocationPermissionError)
            })
    }
    //endregion

    //region private methods
    private fun requestPermission(
        showRationale: Boolean,
        success: () -> Unit,
        error: (error: BCUiError) -> Unit
    ) {
        // On API 29 (Q) and later this asks for the fine location permission; on older versions it
        // asks for coarse.
        val coarseLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Manifest.permission.ACCESS_FINE_LOCATION
        } else {
            Manifest.permission.ACCESS_COARSE_LOCATION
        }

        // Each result maps to exactly one reaction. ASK_PERMISSION_RATIONALE shows the explanation
        // dialog, whose Continue button calls this method again.
        permissionRequest.raise(PermissionRequest(
            permissions = arrayOf(coarseLocation),
            askPermissionRationale = showRationale,
            result = { result ->
                when (result) {
                    PermissionResult.GRANTED -> {
                        success()
                    }

                    PermissionResult.DENIED -> {
                        error.invoke(BCUiLocationPermissionError)
                    }

                    // The same success and error callbacks are passed on, so a later grant through
                    // the dialog still reaches the original caller.
                    PermissionResult.ASK_PERMISSION_RATIONALE -> {
                        openExplanationDialog(success, error)
                    }

                    PermissionResult.PERMANENTLY_DENIED -> {
                        openPermanentlyDeniedDialog(error)
                    }

                    else -> {
                        // do nothing
                    }
                }
            }))
    }

    /**
     * Shown when the platform reports that a rationale should be given. Cancel ends the flow with
     * an error, and Continue asks again.
     */
    private fun openExplanationDialog(
        success: () -> Unit,
        error: (error: BCUiError) -> Unit
    ) {
        messageRequest.raise(
            DialogRequest(
                model = BCUiDialogModel(
                    iconRes = R.drawable.bcui_ic_error,
                    iconTintColorRes = R.color.privatra_blue,
                    title = String.format(
                        context.getString(R.string.bcui_permission_location_title),
                        context.getApplicationName()
                    ),
                    message = String.format(
                        context.getString(R.string.bcui_permission_location_message),
                        context.getApplicationName()
                    ),
                    actions = listOf(
                        context.getCancelButton {
                            error.invoke(BCUiLocationPermissionError)
                        },
                        context.getContinueButton {
                            // the rationale was already shown, so ask for the permission directly
                            requestPermission(showRationale = false, success = success, error = error)
                        }
                    )
                )
            )
        )
    }

    /**
     * The Cancel button has no action, so dismissing this dialog leaves the caller without a
     * callback.
     */
    private fun openLocationServiceDialog() {
        messageRequest.raise(
            DialogRequest(
                model = BCUiDialogModel(
                    iconRes = R.drawable.bcui_ic_error,
                    iconTintColorRes = R.color.privatra_blue,
                    title = context.getString(R.string.bcui_location_disabled_title),
                    message = String.format(
                        context.getString(R.string.bcui_location_disabled_message),
                        context.getApplicationName()
                    ),
                    actions = listOf(
                        context.getCancelButton(),
                        context.getSettingsButton {
                            // FLAG_ACTIVITY_NEW_TASK is required because this context may not be
                            // an Activity, and Android rejects starting an activity from a
                            // non-Activity context without it.
                            context.startActivity(
                                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    )
                )
            )
        )
    }

    /**
     * Shown once the user can no longer be prompted. Only Cancel reports the error; the Settings
     * button just leaves the app.
     */
    private fun openPermanentlyDeniedDialog(error: (error: BCUiError) -> Unit) {
        messageRequest.raise(
            DialogRequest(
                model = BCUiDialogModel(
                    iconRes = R.drawable.bcui_ic_error,
                    iconTintColorRes = R.color.privatra_blue,
                    title = context.getString(R.string.bcui_permission_location_denied_title),
                    message = String.format(
                        context.getString(R.string.bcui_permission_location_denied_message),
                        context.getApplicationName()
                    ),
                    actions = listOf(
                        context.getCancelButton {
                            error.invoke(BCUiLocationPermissionError)
                        },
                        context.getSettingsButton {
                            // The "package" URI with this app's package name opens this app's own
                            // details screen, where the user can grant the permission by hand.
                            context.startActivity(
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.packageName, null)
                                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    )
                )
            )
        )
    }

    /**
     * Shared fallback for every path in getLocation. With no configured default, it reports
     * BCUiLocationPermissionError even when the permission was granted and only the location read
     * returned null.
     */
    private fun deliverDefaultLocation(
        success: (location: Location) -> Unit,
        error: (error: BCUiError) -> Unit
    ) {
        val defaultLocation = settingsRepository.config.defaultLocation
        when {
            defaultLocation != null -> {
                success(defaultLocation)
            }
            else -> error(BCUiLocationPermissionError)
        }
    }
    //endregion
}
