/*
 * Builds and caches a device-info string in the config. The string joins the app label, version
 * name and code, a fixed SDK tag, the OS level and build ID, and the device model, then passes
 * through replaceUmlauts. getDeviceInfo returns the cached value only when it is longer than ten
 * characters; otherwise it rebuilds the value and stores it back into deviceInfo.
 */
package at.privatra.sdk.token

import at.privatra.sdk.network.BCLog
import android.content.pm.PackageManager
import android.os.Build

private fun BCTokenHttpsClientConfig.buildAppInfo(): String {
    val applicationInfo = context.applicationInfo
    // A labelRes of 0 means there is no label resource, so the plain nonLocalizedLabel is used.
    val label: String = if (applicationInfo.labelRes == 0) {
        applicationInfo.nonLocalizedLabel.toString()
    } else {
        context.getString(applicationInfo.labelRes)
    }

    val packageManager = context.packageManager
    var versionName: String? = null
    var versionCode = 0

    // If the package lookup fails, versionName stays null and versionCode stays 0, giving a result
    // such as "App null#0".
    try {
        versionName = packageManager.getPackageInfo(context.packageName, 0).versionName
        versionCode = packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        BCLog.e(
                "BCTokenHttpsClient",
                "Failed to get app version name and/or code."
        )
    }

    return "$label $versionName#$versionCode"
}

private fun buildOsInfo(): String {
    val sdkVersion: Int = Build.VERSION.SDK_INT
    val versionReleaseBuild: String = Build.ID
    return "Android $sdkVersion#build$versionReleaseBuild"
}

private fun getDeviceModel(): String {
    val manufacturer: String = Build.MANUFACTURER
    val model: String = Build.MODEL
    // Avoids repeating the manufacturer and turns pipes into spaces, because " | " separates
    // fields in the info string; manufacturer "Acme" with model "Acme|Z" gives "Acme Z", and with
    // model "Z1" gives "Acme Z1".
    return if (model.startsWith(manufacturer)) {
        model.first().uppercaseChar() + model.substring(1).replace("\\|".toRegex(), " ")
    } else {
        "$manufacturer $model".replace(
                "\\|".toRegex(),
                " "
        )
    }
}

internal fun BCTokenHttpsClientConfig.getDeviceInfo(): String {
    if (deviceInfo != null && (deviceInfo?.length
                    ?: 10) > 10
    ) {
        return deviceInfo!!
    }

    deviceInfo = (buildAppInfo() + " | BCSDK 7.2.55#70255 | "
            + buildOsInfo() + ", "
            + getDeviceModel()).replaceUmlauts()

    return deviceInfo!!
}
