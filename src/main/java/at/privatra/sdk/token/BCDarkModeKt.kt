/*
 * Decides whether night mode is on from the AppCompat default night mode. Explicit NO and YES
 * settings decide directly. Follow-system, auto-battery and the not-yet-set value -100 read the
 * night bits of this context's uiMode. Any other mode is logged through Timber and treated as off.
 */
package at.privatra.sdk.token

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import timber.log.Timber

internal fun Context.isNightMode(): Boolean {
    return when (AppCompatDelegate.getDefaultNightMode()) {
        AppCompatDelegate.MODE_NIGHT_NO -> false
        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
        AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY,
        -> {
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        }
        AppCompatDelegate.MODE_NIGHT_YES -> true
        -100 -> {
            //Mode has been not initialised yet
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        }

        else -> {
            Timber.d("Cant determine night mode, undefined mode detected: ${AppCompatDelegate.getDefaultNightMode()}")
            false
        }
    }
}
