/*
 * Posts permission requests from the main page and plays the system side with Robolectric's
 * activity and package manager shadows. The camera case grants the request, feeds the result back
 * through onRequestPermissionsResult and expects setRequestedPermissionResult with value true; a
 * repeat request opens the app's details settings screen. The location case marks a rationale as
 * needed and expects fine and coarse location to be requested together.
 */
package at.privatra.sdk.bluecodesdk.features.privatra

import android.Manifest
import android.content.pm.PackageManager
import at.privatra.sdk.bluecodesdk.SdkScreen
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The page's permission request (event 46) reaches the system dialog through the screen's permission service, and the
 * user's answer goes back to the page; a second request for the same type goes to the system settings instead.
 */
@RunWith(RobolectricTestRunner::class)
class PermissionRequestTest {

    @Test
    fun camera() {
        val screen = SdkScreen()
        val page = screen.mountMain()
        // Cleared so the answer read below comes from this request only.
        screen.traffic.clear()
        screen.post(page, 46, JSONObject().put("permissionType", "camera"))

        val asked = shadowOf(screen.activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), asked.requestedPermissions)
        // Granting in the shadow and then calling onRequestPermissionsResult with the same request
        // code plays the user's answer to the system dialog.
        shadowOf(screen.activity).grantPermissions(Manifest.permission.CAMERA)
        screen.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        screen.idle()
        // The answer names the permission type and carries value true for the grant.
        assertEquals("""{"permissionType":"camera","value":true}""", screen.dataOf("setRequestedPermissionResult"))

        screen.post(page, 46, JSONObject().put("permissionType", "camera"))
        // The second camera request starts an activity with this action instead of asking the
        // system again.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(screen.activity.application).nextStartedActivity.action)
    }

    @Test
    fun locationDeniedOnceIsAskedAgain() {
        val screen = SdkScreen()
        val page = screen.mountMain()
        // location, as the SDK's container (one per JVM) keeps camera's first request as used by the case above
        shadowOf(screen.activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        screen.post(page, 46, JSONObject().put("permissionType", "location"))

        assertArrayEquals(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            shadowOf(screen.activity).lastRequestedPermission?.requestedPermissions,
        )
    }
}
