package at.privatra.sdk.bluecodesdk.presentation.viewservices.statusbar

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository

internal class StatusBarColorManager(
    private val activity: FragmentActivity,
    private val settingsRepository: SettingsRepository
): DefaultLifecycleObserver {

    companion object {

        /**
         * Shared by all instances; while null, pause and stop leave the status bar and the saved
         * icon appearance untouched.
         */
        var rollbackColor: Int? = null

    }

    /**
     * Null means nothing is saved; it is filled once per theme application and emptied after a
     * rollback, so a second start or resume never overwrites the appearance from before the
     * override.
     */
    private var savedAppearanceLightStatusBars: Boolean? = null

    /**
     * Overrides the status bar color and icon appearance of the hosting activity based on
     * the dark mode setting, remembering the previous icon appearance for a later rollback.
     */
    private fun applyStatusBarTheme() {
        // In case the override is disabled
        if (settingsRepository.config.disableStatusBarColorOverride) {
            return
        }
        val window: Window = activity.window
        // onStart and onResume both run this; only the first call records the appearance that the
        // rollback restores.
        if (savedAppearanceLightStatusBars == null) {
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            savedAppearanceLightStatusBars = controller.isAppearanceLightStatusBars
        }
        // The color resource is chosen from the dark mode setting on every call, so a mode change
        // shows at the next start or resume.
        val bgColor = if (settingsRepository.isDarkMode) {
            R.color.privatra_white
        } else {
            R.color.privatra_white_ignore_mode
        }
        applyStatusBarColor(ContextCompat.getColor(activity, bgColor))
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Use the light status bar appearance only outside dark mode
            val stateIcon = !settingsRepository.isDarkMode
            isAppearanceLightStatusBars = stateIcon
        }
    }

    /**
     * Edge-to-edge lets the app render behind the navigation and status bar without
     * a solid color background.
     */
    fun isEdgeToEdgeEnabled(activity: Activity): Boolean {
        val window = activity.window
        val decorView = window.decorView

        // A decor view that fits system windows is padded by the bars, so it is treated as not
        // edge-to-edge.
        if (ViewCompat.getFitsSystemWindows(decorView)) {
            return false
        }

        // A color of 0 means the bar is transparent
        val statusBarTransparent = window.statusBarColor == 0
        val navBarTransparent = window.navigationBarColor == 0

        // Either transparent bar is enough to count as edge-to-edge.
        return statusBarTransparent || navBarTransparent
    }

    /**
     * Applies the given color to the status bar. With edge-to-edge on Android 15 (API 35)
     * and above, the color is applied as the decor view background instead.
     */
    private fun applyStatusBarColor(color: Int) {
        // In case the override is disabled
        if (settingsRepository.config.disableStatusBarColorOverride) {
            return
        }

        // Check if edge-to-edge is enabled
        if (!isEdgeToEdgeEnabled(activity)) {
            activity.window.statusBarColor = color
            return
        }

        // On Android 15 (API 35) and above, color the decor view when insets are applied
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // This replaces any earlier insets listener on the decor view; the insets are returned
            // unchanged so they still reach the children.
            activity.window.decorView.setOnApplyWindowInsetsListener { view, insets ->
                view.setBackgroundColor(color)
                insets
            }
        } else {
            // Otherwise, set the status bar color directly
            activity.window.statusBarColor = color
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        applyStatusBarTheme()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        if (settingsRepository.config.disableStatusBarColorOverride) {
            return
        }
        rollbackColor?.let {
            applyStatusBarColor(it)
            savedAppearanceLightStatusBars?.let { light ->
                activity.window.let { window ->
                    WindowCompat.getInsetsController(window, window.decorView)
                        .isAppearanceLightStatusBars = light
                }
            }
            // Runs only when rollbackColor is set, so without one the saved appearance survives
            // until a later rollback.
            savedAppearanceLightStatusBars = null // Reset after use
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        applyStatusBarTheme()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        if (settingsRepository.config.disableStatusBarColorOverride) {
            return
        }
        // Stop repeats the pause rollback; after a pause the saved appearance is already null, so
        // only the color is applied again.
        rollbackColor?.let {
            applyStatusBarColor(it)
            savedAppearanceLightStatusBars?.let { light ->
                activity.window.let { window ->
                    WindowCompat.getInsetsController(window, window.decorView)
                        .isAppearanceLightStatusBars = light
                }
            }
            savedAppearanceLightStatusBars = null // Reset after use
        }
    }

}
