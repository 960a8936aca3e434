/*
 * Requests Android runtime permissions for a fragment and reports permission states as
 * PermissionResultTypeDto values. Requests arrive through subscribePermissionRequest, which
 * collects a ViewRequest flow and passes each item to executePermissionRequest. That method
 * records in UserRepository that a kind of permission was asked for, then either answers at once
 * or launches the system dialog. The launcher's callback answers through pendingRequest, so a
 * dialog result goes to the most recently executed request. The status methods combine the current
 * grant, device features, config and those stored flags to tell a rejection apart from a
 * permission that was never asked for.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.ViewRequest
import at.privatra.sdk.bluecodesdk.rust.dtos.PermissionResultTypeDto
import timber.log.Timber

internal class PermissionServiceImpl(
    private val fragment: Fragment? = null,
    private val userRepository: UserRepository,
    private val settingsRepository: SettingsRepository
) : PermissionService {

    private var pendingRequest: PermissionRequest? = null
    /**
     * registerForActivityResult runs during construction, as the Activity Result API requires
     * registration before the fragment is started. With no fragment the launcher stays null and no
     * dialog is ever shown.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>>? = fragment?.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val grantedPermissions = permissions.filter { it.value }
        // Every returned entry must be true to report GRANTED. For example, camera granted and
        // location refused reports DENIED.
        if (grantedPermissions.size == permissions.size) {
            pendingRequest?.result?.invoke(PermissionRequest.PermissionResult.GRANTED)
        } else {
            pendingRequest?.result?.invoke(PermissionRequest.PermissionResult.DENIED)
        }
    }

    private fun executePermissionRequest(request: PermissionRequest) {
        // Only the first matching branch runs, so a request holding both camera and location sets
        // only the camera flag.
        when {
            Manifest.permission.CAMERA in request.permissions -> {
                userRepository.requestedCameraPermission = true
            }

            Manifest.permission.ACCESS_FINE_LOCATION in request.permissions || Manifest.permission.ACCESS_COARSE_LOCATION in request.permissions -> {
                userRepository.requestedLocationPermission = true
            }

            Manifest.permission.POST_NOTIFICATIONS in request.permissions -> {
                userRepository.requestedNotificationPermission = true
            }
        }

        // Without an attached activity nothing further happens: the request's callback is never
        // invoked and pendingRequest keeps its old value.
        fragment?.activity?.let { activity ->
            pendingRequest = request
            // Blank names are dropped and only permissions not yet held are kept, so permissions
            // that are already granted are never asked for again.
            val notGrantedPermissions = request.permissions.filter {
                it.isNotBlank() && ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
            }
            val permissionsWithRationale = mutableListOf<String>()
            val permissionsWithoutRationale = mutableListOf<String>()
            notGrantedPermissions.forEach {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, it)) {
                    permissionsWithRationale.add(it)
                } else {
                    permissionsWithoutRationale.add(it)
                }
            }
            when {
                // When everything is already held, the request answers GRANTED without showing a
                // dialog.
                notGrantedPermissions.isEmpty() -> {
                    request.result.invoke(PermissionRequest.PermissionResult.GRANTED)
                }

                // With the rationale flag set, no dialog is launched and the caller gets
                // ASK_PERMISSION_RATIONALE instead. Only a request without the flag reaches the
                // launcher.
                request.askPermissionRationale -> {
                    request.result.invoke(PermissionRequest.PermissionResult.ASK_PERMISSION_RATIONALE)
                }

                else -> {
                    permissionLauncher?.launch(notGrantedPermissions.toTypedArray())
                }
            }
        }
    }

    override fun isPermissionGranted(customContext: Context?, permission: String): Boolean {
        // The fragment's application context is preferred, and customContext is used only when
        // there is no fragment or activity. If neither is available the result is false.
        val context = (fragment?.activity?.applicationContext ?: customContext)
        return context?.let {
            ContextCompat.checkSelfPermission(it, permission) == PackageManager.PERMISSION_GRANTED
        } ?: false
    }

    override fun cameraPermissionStatus(context: Context): PermissionResultTypeDto {
        return when {
            // Devices without a camera report NOT_SUPPORTED before any grant is checked.
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA).not() -> {
                PermissionResultTypeDto.NOT_SUPPORTED
            }

            isPermissionGranted(
                context,
                Manifest.permission.CAMERA
            ) -> PermissionResultTypeDto.ACCEPTED
            // A permission that is not granted but was asked for before counts as REJECTED. The
            // grant is checked first, so an accepted request still reports ACCEPTED.
            userRepository.requestedCameraPermission -> PermissionResultTypeDto.REJECTED
            else -> PermissionResultTypeDto.NOT_REQUESTED
        }
    }

    override fun notificationPermissionStatus(context: Context): PermissionResultTypeDto {
        return when {
            // A config that turns off payment-success notifications reports NOT_SUPPORTED, even
            // when the permission is held.
            settingsRepository.config.sendNotificationOnPaymentSuccess.not() -> PermissionResultTypeDto.NOT_SUPPORTED
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices count
            // as accepted.
            Build.VERSION.SDK_INT < 33 -> PermissionResultTypeDto.ACCEPTED
            isPermissionGranted(context, Manifest.permission.POST_NOTIFICATIONS) -> PermissionResultTypeDto.ACCEPTED
            userRepository.requestedNotificationPermission -> PermissionResultTypeDto.REJECTED
            else -> PermissionResultTypeDto.NOT_REQUESTED
        }
    }

    override fun locationPermissionStatus(context: Context): PermissionResultTypeDto {
        return when {
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION).not() -> {
                PermissionResultTypeDto.NOT_SUPPORTED
            }

            // Either fine or coarse location is enough to report ACCEPTED. Only when both are
            // missing does the stored flag choose between REJECTED and NOT_REQUESTED.
            isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION).not() &&
                    isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION).not() -> {
                if (userRepository.requestedLocationPermission) {
                    PermissionResultTypeDto.REJECTED
                } else {
                    PermissionResultTypeDto.NOT_REQUESTED
                }
            }

            else -> {
                PermissionResultTypeDto.ACCEPTED
            }
        }
    }

    override suspend fun subscribePermissionRequest(viewRequest: ViewRequest<PermissionRequest>) {
        // collect suspends for as long as the flow emits, so the calling coroutine stays busy
        // until it is cancelled. Requests are handled one at a time, in order.
        viewRequest.notifications.collect { request ->
            Timber.d("Permission request $request was received")
            executePermissionRequest(request)
        }
    }

}
