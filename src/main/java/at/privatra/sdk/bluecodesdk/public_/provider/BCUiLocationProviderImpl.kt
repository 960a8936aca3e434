package at.privatra.sdk.bluecodesdk.public_.provider

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.provider.Settings

import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.models.BCUiLocationPermissionError
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.location.LocationService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest.PermissionResult
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.bluecodesdk.rust.dtos.LocationAccuracy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.core.component.inject

/**
 * The SDK's own location provider, set by BCUiPrivatraViewModel. Asks for the location permission
 * through the fragment's permission requests, reads the location from [LocationService] and falls
 * back to the configured default location. Every call ends in exactly one of its callbacks.
 */
internal class BCUiLocationProviderImpl(
    private val context: Application,
    private val permissionRequests: ViewRequestImpl<PermissionRequest>,
    private val coroutineScope: CoroutineScope,
    private val permissionService: PermissionService,
) : BCUiLocationProvider, KoinComponent {

    private val settingsRepository: SettingsRepository by inject()
    private val locationService: LocationService by inject()

    override fun getLocation(
        desiredAccuracy: LocationAccuracy,
        success: (location: Location) -> Unit,
        error: (error: BCUiError) -> Unit,
        forceLocationRequest: Boolean,
    ) {
        // A forced default location skips the permission prompt and the location service.
        if (settingsRepository.config.forceDefaultLocation) {
            deliverDefaultLocation(success, error)
            return
        }
        val fetch = {
            coroutineScope.launch {
                locationService.getLocation(desiredAccuracy)?.let(success) ?: deliverDefaultLocation(success, error)
            }
        }
        // Without forcing, or with the permission already given, nobody is asked.
        if (!forceLocationRequest || hasPermission()) {
            fetch()
        } else {
            requestPermission(
                success = { if (locationService.isLocationServiceEnabled) fetch() else deliverDefaultLocation(success, error) },
                error = { deliverDefaultLocation(success, error) },
            )
        }
    }

    override fun requestLocationPermission(success: () -> Unit, error: (error: BCUiError) -> Unit) {
        requestPermission(success, error)
    }

    /**
     * With the service off, the system's location settings are opened and error is reported.
     */
    override fun requestLocationService(success: () -> Unit, error: (error: BCUiError) -> Unit) {
        requestPermission(
            success = {
                if (locationService.isLocationServiceEnabled) {
                    success()
                } else {
                    context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    error(BCUiLocationPermissionError)
                }
            },
            error = error,
        )
    }

    private fun hasPermission() =
        permissionService.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
            permissionService.isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun requestPermission(success: () -> Unit, error: (error: BCUiError) -> Unit) {
        permissionRequests.raise(
            PermissionRequest(permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)) { result ->
                if (result == PermissionResult.GRANTED) success() else error(BCUiLocationPermissionError)
            }
        )
    }

    private fun deliverDefaultLocation(success: (location: Location) -> Unit, error: (error: BCUiError) -> Unit) {
        settingsRepository.config.defaultLocation?.let(success) ?: error(BCUiLocationPermissionError)
    }
}
