/*
 * Collects Context helpers for screen measurements, app name and Play Services checks, fragment
 * manager lookup, night mode resolution and resource strings. Each function is independent and
 * reads only the Context and the global AppCompat night mode. The custom string helpers delegate
 * to BCCustomStringUtil, and one overload applies String.format to its result.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentManager
import at.privatra.sdk.ui.utils.strings.BCCustomStringUtil
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import timber.log.Timber

fun Context.dpToPx(dp: Int): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel; e.g. 10 dp at density 2.625 gives
    // 26.25 + 0.5 = 26.75, truncated to 26.
    return (dp * density() + 0.5f).toInt() // 0.5 to have normal round up
}

fun Context.density(): Float {
    return resources.displayMetrics.density
}

fun Context.getStatusBarHeight(): Int {
    var result = 0
    // Looks up the framework dimension by name, and the height stays 0 when the platform does not
    // define it.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = resources.getDimensionPixelSize(resourceId)
    }
    return result
}

fun Context.getDisplayHeight(): Int {
    return (resources.displayMetrics.heightPixels - getStatusBarHeight())
}

fun Context.getApplicationName(): String {
    val appInfo = this.applicationInfo
    val labelRes = appInfo.labelRes

    // A labelRes of 0 means the label is stored as literal text rather than as a string resource.
    return if (labelRes == 0) appInfo.nonLocalizedLabel.toString() else this.getString(labelRes)
}

fun Context.isGooglePlayServicesAvailable(): Boolean {
    return try {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
    } catch (ex: Exception) {
        false
    }
}

/**
 * Unwraps appcompat theme wrappers recursively until an AppCompatActivity is reached, and any
 * other context yields null.
 */
fun Context.getFragmentManager(): FragmentManager? {
    return when (this) {
        is AppCompatActivity -> this.supportFragmentManager
        is ContextThemeWrapper -> this.baseContext.getFragmentManager()
        else -> null
    }
}

fun Context.isDarkMode(): Boolean {
    return when (AppCompatDelegate.getDefaultNightMode()) {
        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
        AppCompatDelegate.MODE_NIGHT_UNSPECIFIED,
        AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY -> {
            // In these modes the effective theme follows the current configuration, so the night
            // bits of uiMode decide the result.
            return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        }
        AppCompatDelegate.MODE_NIGHT_YES -> true
        AppCompatDelegate.MODE_NIGHT_NO -> false
        else -> {
            Timber.d("Cant determine night mode, undefined mode detected: ${AppCompatDelegate.getDefaultNightMode()}")
            false
        }
    }
}

fun Context.getResourceUriString(@RawRes resourceId: Int): String? {
    return "android.resource://${this.packageName}/$resourceId"
}

fun Context.getCustomString(@StringRes resourceId: Int, vararg formatArgs: Any?): String {
    val value = BCCustomStringUtil.getString(this, resourceId)
    return value.format(*formatArgs)
}

fun Context.getCustomString(@StringRes resourceId: Int): String {
    return BCCustomStringUtil.getString(this, resourceId)
}

/** [getCustomString] in the form that takes the context as its first argument. */
@JvmName("getCustomStringOf")
fun getCustomString(context: Context, @StringRes resourceId: Int): String = context.getCustomString(resourceId)
