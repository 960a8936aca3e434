/*
 * Raises a window's brightness and later restores it. It uses one saved system brightness and
 * mode, which every window in the process shares.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.provider.Settings
import android.view.Window

private var savedBrightness: Int = -1
private var savedBrightnessMode: Int = -1

fun Window.setBrightnessToMax() {
    // The setting is read only once and later calls reuse it. It stays -1 if the setting is
    // missing.
    if (savedBrightness < 0 || savedBrightnessMode < 0) {
        try {
            savedBrightness = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            savedBrightnessMode = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
        } catch (e: Settings.SettingNotFoundException) {
        }
    }
    if (savedBrightness < 153) {
        applyBrightness(this, 153, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
    }
}

fun Window.resetBrightness() {
    applyBrightness(this, savedBrightness, savedBrightnessMode)
}

private fun applyBrightness(window: Window, brightness: Int, mode: Int) {
    val layoutParams = window.attributes
    if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
        layoutParams.screenBrightness = -1.0f
    } else {
        // Scales 0..255 to 0..1, so 153 becomes 0.6.
        layoutParams.screenBrightness = brightness / 255.0f
    }
    window.attributes = layoutParams
}
