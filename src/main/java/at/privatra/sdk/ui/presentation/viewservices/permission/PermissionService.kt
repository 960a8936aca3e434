/*
 * Declares the permission view service. isPermissionGranted checks one permission by name at once,
 * while subscribePermissionRequest follows a view model's request stream. The service is itself a
 * Disposable.
 */
package at.privatra.sdk.ui.presentation.viewservices.permission

import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest

import io.reactivex.disposables.Disposable

/**
 * Asks the user for the permissions a view model requests and answers each request.
 */
internal interface PermissionService : Disposable {
    fun isPermissionGranted(permission: String): Boolean

    fun subscribePermissionRequest(viewRequest: ViewRequest<PermissionRequest>)
}
