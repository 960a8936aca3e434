/*
 * Refreshes a DisplayConfigDto from an Android Context. update copies the DTO and keeps width,
 * height and the system-accessibility flag. It replaces the density, the font scale and the
 * screen-reader flag with live values from the private Context helpers.
 */
@file:JvmName("DisplayConfigDtoKt")

package at.privatra.sdk.bluecodesdk.rust.dtos

import android.content.Context
import at.privatra.sdk.bluecodesdk.utils.tryOrNull

private fun Context.getContentScale(): Float {
    return resources.configuration.fontScale
}

private fun Context.getDpi(): Int {
    return resources.displayMetrics.densityDpi
}

private fun Context.isScreenReaderEnabled(): Boolean {
    return tryOrNull {
        val am = getSystemService(Context.ACCESSIBILITY_SERVICE) as android.view.accessibility.AccessibilityManager
        // Counts as a screen reader only when accessibility is on and an enabled service gives
        // spoken feedback; if the check throws, the result is false.
        if (am.isEnabled && am.getEnabledAccessibilityServiceList(android.accessibilityservice.AccessibilityServiceInfo.FEEDBACK_SPOKEN).isNotEmpty()) {
            true
        } else {
            false
        }
    } ?: false
}

internal fun DisplayConfigDto.update(context: Context): DisplayConfigDto =
    copy(
        width = width,
        height = height,
        dpi = context.getDpi(),
        contentScale = context.getContentScale(),
        isScreenReaderEnabled = context.isScreenReaderEnabled()
    )
