package at.privatra.sdk.bluecodesdk.presentation.viewservices.permission

/**
 * A permission request view interaction that contains a callback with the user's grant result
 * @param askPermissionRationale: should the user be asked to open the settings screen for permission granting
 * @param permissions: the requested permissions
 */
class PermissionRequest(
    val permissions: Array<String>,
    val askPermissionRationale: Boolean = false,
    val result: (PermissionResult) -> Unit
) {
    /**
     *  @property GRANTED: permission is granted
     *  @property DENIED: permission is denied
     *  @property ASK_PERMISSION_RATIONALE: permission is denied and the app should ask for one
     */
    enum class PermissionResult {
        /**
         * PERMANENTLY_DENIED is a fourth outcome beside the three documented ones.
         */
        GRANTED, DENIED, ASK_PERMISSION_RATIONALE, PERMANENTLY_DENIED
    }
}
