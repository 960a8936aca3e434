/*
 * Declares the device permission checks: a suspend entry point that consumes permission requests
 * wrapped in ViewRequest, a boolean grant check with an optional context, and per-feature status
 * queries returning PermissionResultTypeDto. The companion maps short names to Android permission
 * strings.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.permission

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.content.Context
import at.privatra.sdk.bluecodesdk.presentation.viewservices.ViewRequest
import at.privatra.sdk.bluecodesdk.rust.dtos.PermissionResultTypeDto

/**
 * Device service to do requests computation
 */
interface PermissionService {
    suspend fun subscribePermissionRequest(viewRequest: ViewRequest<PermissionRequest>)
    /**
     * customContext is optional.
     */
    fun isPermissionGranted(customContext: Context? = null, permission: String): Boolean
    fun locationPermissionStatus(context: Context): PermissionResultTypeDto
    fun cameraPermissionStatus(context: Context): PermissionResultTypeDto
    fun notificationPermissionStatus(context: Context): PermissionResultTypeDto

    companion object {
        const val PERMISSION_LOCATION = ACCESS_COARSE_LOCATION
        const val PERMISSION_LOCATION_PRECISE = ACCESS_FINE_LOCATION
        const val PERMISSION_CAMERA = CAMERA
        const val PERMISSION_NOTIFICATION = "android.permission.POST_NOTIFICATIONS"
    }
}
