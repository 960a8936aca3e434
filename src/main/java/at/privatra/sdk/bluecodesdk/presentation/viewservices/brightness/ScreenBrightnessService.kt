/*
 * Observes the fragment's lifecycle and sets the host window's screenBrightness on resume and on
 * pause. The config flag is read on every resume, so a change takes effect at the next one.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.brightness

import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository

/**
 * Raises the window brightness while the fragment is resumed (when config.enableAutoBrightness is set, so codes
 * scan well) and hands it back to the system on pause.
 */
class ScreenBrightnessService(
    private val fragment: Fragment,
    private val settingsRepository: SettingsRepository,
) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        if (settingsRepository.config.enableAutoBrightness) apply(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL)
    }

    override fun onPause(owner: LifecycleOwner) {
        // Runs on every pause, also when no override was applied on resume.
        apply(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
    }

    private fun apply(brightness: Float) {
        // Does nothing while no activity is attached. Assigning attributes back is what makes the
        // window apply the changed brightness.
        val window = fragment.activity?.window ?: return
        window.attributes = window.attributes.also { it.screenBrightness = brightness }
    }
}
