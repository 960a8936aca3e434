/*
 * Builds a user-agent string that describes the host app, the SDK, the OS build and the device.
 * getUserAgent joins the app info, the fixed SDK label and the OS info with " | ", then appends
 * the device type after a comma. Finally it runs replaceUmlauts over the whole result. Every value
 * is read again from Build and the package manager on each call; nothing is cached.
 */
package at.privatra.sdk.bluecodesdk.business.models

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import at.privatra.sdk.token.replaceUmlauts
import timber.log.Timber

internal object DeviceInfo {

    private val osInfo: String
        get() = "Android ${Build.VERSION.RELEASE}#build${Build.ID}"

    /**
     * Any "-SNAPSHOT" suffix is stripped from the version literal, so this yields "BCSDK
     * 7.2.55#70255".
     */
    private val sdkInfo: String
        get() = "BCSDK ${"7.2.55".removeSuffix("-SNAPSHOT")}" +
                "#70255"

    val deviceType: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model: String = Build.MODEL

            // If the model already starts with the manufacturer (case-sensitive), the model is
            // used alone with its first letter upper-cased, so the name is not doubled. Otherwise
            // the two are joined with a space, e.g. "Google" and "Pixel 7" give "Google Pixel 7".
            // Pipes become spaces in both branches because " | " separates the user-agent fields.
            return if (model.startsWith(manufacturer)) {
                model[0].uppercaseChar() + model.substring(1).replace("\\|".toRegex(), " ")
            } else {
                (manufacturer + " " + model).replace("\\|".toRegex(), " ")
            }
        }

    fun getUserAgent(context: Context, appScheme: String): String {

        return (getAppInfo(context, appScheme) +
                " | " + sdkInfo +
                " | " + osInfo +
                ", " + deviceType).replaceUmlauts()
    }

    private fun getAppInfo(context: Context, appScheme: String): String {

        // A labelRes of 0 means the label has no string resource, so the non-localised label is
        // used instead.
        val appName = context.applicationInfo.labelRes.let {
            if (it == 0)
                context.applicationInfo.nonLocalizedLabel.toString()
            else
                context.getString(it)
        }

        var appVersionName: String? = null
        var appVersionCode = 0

        val packageManager: PackageManager = context.packageManager

        // If the lookup throws NameNotFoundException, the name stays null and the code stays 0.
        // The string concatenation then yields text such as "App (scheme) null#0". The long
        // version code is narrowed to Int by toInt.
        try {
            appVersionName = packageManager.getPackageInfo(context.packageName, 0).versionName
            appVersionCode =
                PackageInfoCompat.getLongVersionCode(
                    packageManager.getPackageInfo(
                        context.packageName,
                        0
                    )
                ).toInt()
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e("Failed to get app version name and/or code.")
        }

        // The format is "name (scheme) versionName#versionCode".
        return appName + " (${appScheme}) " + appVersionName + "#" + appVersionCode
    }

}
