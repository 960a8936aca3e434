package at.privatra.sdk.bluecodesdk.presentation.viewservices.secure

import android.view.WindowManager

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository

class ScreenProtectionService(
    private val activity: FragmentActivity,
    private val settingsRepository: SettingsRepository
): DefaultLifecycleObserver {

    /**
     * True when the window already had FLAG_SECURE before this service added it; in that case the
     * flag is left in place on pause or hide.
     */
    private var previousSecureFlag: Boolean = false

    fun onHiddenChanged(hidden: Boolean) {
        // On hidden, we remove the screen protection (if not previously added)
        if (hidden) {
            // Clearing is skipped when the flag was set beforehand, so a window secured elsewhere
            // stays secured.
            if (!settingsRepository.isTestEnvironment && !previousSecureFlag) {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        } else {
            // On show, remember whether the window was already secure before adding the flag
            if (!settingsRepository.isTestEnvironment) {
                // Infix and binds tighter than ==, so this tests the secure bit.
                previousSecureFlag = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE == WindowManager.LayoutParams.FLAG_SECURE
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // If test environment, ignore
        if (settingsRepository.isTestEnvironment) return
        // Reads the value stored at the last resume or show; with no prior resume it is false and
        // the flag is cleared.
        if (!previousSecureFlag) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // If test environment, ignore
        if (settingsRepository.isTestEnvironment) return
        // Same bit test as in onHiddenChanged.
        previousSecureFlag = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE == WindowManager.LayoutParams.FLAG_SECURE
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

}
