/*
 * Turns permission requests from the bridge into Android runtime permission prompts and reports
 * the outcome back through the main bridge. Per-type flags in UserRepository let only the first
 * request of each type prompt the user; later requests open system settings and send no result.
 * The handler does not show the prompt itself. It emits a UiAction with a callback that, once the
 * UI reports back, sends the permission result and then the current SDK host config. Every
 * RequestPermission event is consumed, so the method returns true for it on every path.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.uistate.UiAction
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.presentation.extensions.openLocationPermissionSystemSettings
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.PermissionResultDto
import at.privatra.sdk.bluecodesdk.rust.dtos.PermissionTypeDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

internal class PermissionHandler(
    private val bcWrapper: BCWrapper,
    private val uiStateRepository: UiStateRepository,
    private val userRepository: UserRepository,
    private val context: Context
) : EventHandler {
    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        when (event) {
            is BridgeEvent.RequestPermission -> {
                // Null means no prompt follows, because settings were opened instead or the type
                // is unknown.
                val permissions: Array<String>? = when (event.payload.permissionType) {
                    PermissionTypeDto.CAMERA -> {
                        // The flag is set before any prompt is shown, so a denied or dismissed
                        // first prompt still sends the next camera request to settings.
                        if (!userRepository.requestedCameraPermission) {
                            userRepository.requestedCameraPermission = true
                            arrayOf(Manifest.permission.CAMERA)
                        } else {
                            context.openLocationPermissionSystemSettings()
                            null
                        }
                    }

                    PermissionTypeDto.NOTIFICATION -> {
                        when {
                            !userRepository.requestedNotificationPermission -> {
                                userRepository.requestedNotificationPermission = true
                                // The flag is set on this path too, so a second notification
                                // request on such a device opens settings instead of repeating
                                // this automatic grant.
                                if (Build.VERSION.SDK_INT < 33) {
                                    // No runtime permission needed before Android 13
                                    val permissionResult = PermissionResultDto(
                                        event.payload.permissionType,
                                        true
                                    )
                                    NativeJsBridge.setRequestedPermissionResult(
                                        mainContext.bridge,
                                        permissionResult.toJson()
                                    )
                                    // Sends the same result-then-config pair as the prompt
                                    // callback below, then returns early so no UiAction is
                                    // emitted.
                                    NativeJsBridge.setSdkHostConfig(mainContext.bridge, bcWrapper.sdkHostConfig.toJson())
                                    return true
                                }
                                arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                            }

                            else -> {
                                context.openLocationPermissionSystemSettings()
                                null
                            }
                        }
                    }

                    PermissionTypeDto.LOCATION -> {
                        if (!userRepository.requestedLocationPermission) {
                            userRepository.requestedLocationPermission = true
                            // Fine and coarse are requested together, and the user may grant only
                            // one of them.
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        } else {
                            context.openLocationPermissionSystemSettings()
                            null
                        }
                    }

                    // Unknown types are dropped: no prompt, no settings screen and no result sent
                    // to the bridge.
                    PermissionTypeDto.UNKNOWN_PERMISSION -> null
                }
                // The settings path and the unknown type end here without any reply to the bridge.
                if (permissions == null) {
                    return true
                }
                // Showing the prompt is left to whoever collects uiAction; this handler only
                // supplies the permission names and the result callback.
                uiStateRepository.uiAction.emit(
                    UiAction.OnPermissionRequest(
                        PermissionRequest(
                            permissions = permissions,
                            result = {
                                val permissionResult = PermissionResultDto(
                                    event.payload.permissionType,
                                    if (event.payload.permissionType == PermissionTypeDto.LOCATION) {
                                        // For location the callback's own result is not used; the
                                        // granted state is read back from the system, so either
                                        // fine or coarse counts. For example, coarse granted and
                                        // fine denied gives true.
                                        ContextCompat.checkSelfPermission(
                                            context,
                                            Manifest.permission.ACCESS_FINE_LOCATION
                                        ) == PackageManager.PERMISSION_GRANTED ||
                                                ContextCompat.checkSelfPermission(
                                                    context,
                                                    Manifest.permission.ACCESS_COARSE_LOCATION
                                                ) == PackageManager.PERMISSION_GRANTED
                                    } else {
                                        // For the other types only GRANTED maps to true; any other
                                        // PermissionResult value is reported as false.
                                        it == PermissionRequest.PermissionResult.GRANTED
                                    }
                                )
                                NativeJsBridge.setRequestedPermissionResult(
                                    mainContext.bridge,
                                    permissionResult.toJson()
                                )
                                NativeJsBridge.setSdkHostConfig(mainContext.bridge, bcWrapper.sdkHostConfig.toJson())
                            }
                        )
                    )
                )
                return true
            }
            else -> {
                return false
            }
        }
    }
}
