package at.privatra.sdk.ui.presentation.viewservices.statusbar

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.isDarkMode

/**
 * Lifecycle observer that sets the status bar color of an Activity while it is
 * started or resumed and restores the rollback color when it is paused or stopped.
 */
class StatusBarColorManager(
    private val activity: FragmentActivity,
    private val statusBarColor: Int = ContextCompat.getColor(
        activity,
        R.color.privatra_white
    )
): DefaultLifecycleObserver {

    /**
     * Shared by every instance, so one value set for all activities applies wherever a manager
     * restores.
     */
    companion object {
        /**
         * Color restored on pause and stop; nothing is restored while it is null.
         */
        var rollbackColor: Int? = null
    }

    private var wasLightStatusBars: Boolean = false

    private fun restoreStatusBar() {
        rollbackColor?.let { previousStatusBarColor ->
            activity.window.statusBarColor = previousStatusBarColor
            ViewCompat.getWindowInsetsController(activity.window.decorView)
                ?.isAppearanceLightStatusBars = wasLightStatusBars
        }
    }

    /**
     * Pause and stop both restore, and start and resume both apply, so the rollback color shows
     * only while the activity is not resumed.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)

        restoreStatusBar()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        applyStatusBar()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

        applyStatusBar()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)

        restoreStatusBar()
    }

    private fun applyStatusBar() {
        // Captured before the icon appearance is changed, so restore puts back the activity's own
        // setting.
        wasLightStatusBars =
            ViewCompat.getWindowInsetsController(activity.window.decorView)?.isAppearanceLightStatusBars ?: false
        activity.window.statusBarColor = statusBarColor
        // Light status bar icons when night mode is switched off, otherwise when not in dark mode
        val nightModeAllowed = AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO
        ViewCompat.getWindowInsetsController(activity.window.decorView)?.isAppearanceLightStatusBars =
            !nightModeAllowed || !activity.isDarkMode()
    }
}
