package at.privatra.sdk.bluecodesdk.presentation.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Opens this app's page in the system settings, where its permissions can be granted again. */
internal fun Context.openLocationPermissionSystemSettings() = startActivity(
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
)

/** Opens the system's location settings, where the location service can be switched on. */
internal fun Context.openLocationSystemSettings() = startActivity(
    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
)
