/*
 * Builds a user-agent string from the app name, scheme and version, a fixed SDK tag, the Android
 * release and build ID, and the device name; getUserAgent is the only public entry and joins the
 * private helpers' results.
 */
package at.privatra.sdk.ui.business.models

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import timber.log.Timber

object DeviceInfo {

    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL

        // If the model already starts with the manufacturer, only the model is used, first letter
        // capitalized; pipes become spaces because the user agent uses pipes as separators.
        return if (model.startsWith(manufacturer)) {
            model[0].uppercaseChar().toString() + model.substring(1).replace("\\|".toRegex(), " ")
        } else {
            (manufacturer + " " + model).replace("\\|".toRegex(), " ")
        }
    }

    private fun getAndroidVersion(): String {
        return "Android " + Build.VERSION.RELEASE + "#build" + Build.ID
    }

    fun getUserAgent(context: Context, appScheme: String): String =
        "${getAppDescription(context,  appScheme)} | BCSDK 6.5.8#60508 | ${
            getAndroidVersion()
        }, ${getDeviceName()}"

    private fun getAppDescription(context: Context, appScheme: String): String {
        val appInfo = context.applicationInfo
        val stringId = appInfo.labelRes
        // A labelRes of 0 means no string resource, so the raw label is used.
        val appName = if (stringId == 0) appInfo.nonLocalizedLabel.toString() else context.getString(stringId)

        val packageManager = context.packageManager

        var versionName: String? = null
        var versionCode = 0

        try {
            versionName = packageManager.getPackageInfo(context.packageName, 0).versionName
            versionCode = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(context.packageName, 0)).toInt()
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e("Failed to get app version name and/or code.")
        }

        // If the package lookup failed, the version part reads "null#0".
        return "$appName ($appScheme) $versionName#$versionCode"
    }
}
