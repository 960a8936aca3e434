/*
 * Reads display, label and Google Play services facts from a Context.
 */
package at.privatra.sdk.bluecodesdk.presentation.extensions

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

internal fun Context.dpToPx(dp: Int): Int {
    val density = density()
    // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25
    // + 0.5 = 26.75, which becomes 26 px.
    return (dp * density + 0.5f).toInt()
}

internal fun Context.density(): Float {
    return resources.displayMetrics.density
}

internal fun Context.getApplicationName(): String {
    val applicationInfo = applicationInfo
    val stringId = applicationInfo.labelRes
    // A labelRes of 0 means there is no label resource, so the raw nonLocalizedLabel is used
    // instead.
    return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else getString(stringId)
}

internal fun Context.isGooglePlayServicesAvailable(): Boolean {
    return try {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
    } catch (error: Exception) {
        false
    }
}

internal fun Context.getStatusBarHeight(): Int {
    val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the system dimen is missing, and the height is then 0.
    return if (identifier > 0) {
        resources.getDimensionPixelSize(identifier)
    } else 0
}

internal fun Context.getDisplayHeight(): Int {
    return resources.displayMetrics.heightPixels - getStatusBarHeight()
}
