/*
 * Turns permission requests that arrive as notifications into results. Each request is handled on
 * the main thread, and permissions that are blank or already held are skipped. The rest either
 * report ASK_PERMISSION_RATIONALE or go to the system dialog through a launcher registered on the
 * fragment. The launcher's callback answers whichever request was stored last in pendingRequest,
 * so a request that arrives while a dialog is open replaces the one that callback will answer.
 * Without a fragment, or with a fragment that has no activity, requests get no answer and
 * isPermissionGranted reports false.
 */
package at.privatra.sdk.ui.presentation.viewservices.permission

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest.PermissionResult.ASK_PERMISSION_RATIONALE
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest.PermissionResult.DENIED
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest.PermissionResult.GRANTED
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

internal class PermissionServiceImpl(
    private val fragment: Fragment? = null
) : PermissionService {

    /**
     * Set by each handled request before any check and read only by the launcher callback. It is
     * never cleared, so the latest request receives the dialog's outcome.
     */
    private var pendingRequest: PermissionRequest? = null
    private val disposables = CompositeDisposable()

    /**
     * Registered while the service is constructed, because AndroidX requires launchers to be
     * registered before the fragment is created. It is null when no fragment was given, and in
     * that case the dialog branch does nothing.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>>? =
        fragment?.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionResultMap ->
            val granted = permissionResultMap.values.filter { it }
            // Granted only when every permission in the result map came back true. For example,
            // two permissions asked with one denied gives 1 != 2, so the result is DENIED.
            val permissionsGranted = granted.size == permissionResultMap.size
            if (permissionsGranted) {
                pendingRequest?.result(GRANTED)
            } else {
                pendingRequest?.result(DENIED)
            }
        }

    /**
     * Ends all notification subscriptions. A disposed CompositeDisposable also disposes anything
     * added later, so subscribing afterwards has no effect.
     */
    override fun dispose() = disposables.dispose()

    override fun isDisposed() = disposables.isDisposed

    override fun isPermissionGranted(permission: String): Boolean {
        // Uses the application context of the fragment's activity. With no fragment, or no
        // attached activity, the result is false.
        return fragment?.activity?.applicationContext?.let {
            ContextCompat.checkSelfPermission(
                it,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        } ?: false
    }

    override fun subscribePermissionRequest(viewRequest: ViewRequest<PermissionRequest>) {
        // The subscription is kept in disposables so that dispose() ends it. observeOn moves
        // handling to the main thread, where the activity checks and the launcher call run.
        disposables.add(viewRequest.notifications
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { handlePermissionRequest(it) }
        )
    }

    private fun handlePermissionRequest(permissionRequest: PermissionRequest) {
        Timber.d("Permission request $permissionRequest was received")
        // When the fragment has no activity, nothing happens and pendingRequest keeps its previous
        // value.
        fragment?.activity?.let { activity ->
            pendingRequest = permissionRequest
            // Check if permission has already been granted
            val permissionsNotGranted = permissionRequest.permissions
                .filter { permission ->
                    permission.isNotBlank() && ContextCompat.checkSelfPermission(
                        activity,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                }
            // Splits the missing permissions by whether the system suggests showing a rationale,
            // which it does after the user has denied a permission without blocking further
            // prompts.
            val permissionsWithPermissionRationale = ArrayList<String>()
            val permissionsWithoutPermissionRationale = ArrayList<String>()
            // Check if permission rationale should be shown
            permissionsNotGranted.forEach {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, it)) {
                    permissionsWithPermissionRationale.add(it)
                } else {
                    permissionsWithoutPermissionRationale.add(it)
                }
            }
            when {
                // Also reached when every listed permission is blank, because blanks are filtered
                // out before the check.
                permissionsNotGranted.isEmpty() -> {
                    permissionRequest.result(GRANTED)
                }
                // A permission with a rationale reports ASK_PERMISSION_RATIONALE when the request
                // asks for it; otherwise the system dialog is opened again.
                permissionsWithPermissionRationale.isNotEmpty() && permissionRequest.askPermissionRationale -> {
                    permissionRequest.result(ASK_PERMISSION_RATIONALE)
                }
                permissionRequest.askPermissionRationale -> {
                    permissionRequest.result(ASK_PERMISSION_RATIONALE)
                }
                else -> {
                    // Only the permissions still missing are asked for. The answer comes back
                    // through the launcher callback, not here.
                    permissionLauncher?.run {
                        launch(permissionsNotGranted.toTypedArray())
                    }
                }
            }
        }
    }
}
