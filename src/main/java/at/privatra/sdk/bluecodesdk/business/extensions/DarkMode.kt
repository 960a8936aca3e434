package at.privatra.sdk.bluecodesdk.business.extensions

import androidx.appcompat.app.AppCompatDelegate

import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

/**
 * A null assignment is stored as false, so reading back never returns the null that was set.
 */
internal object DarkMode: ConfigExtension<Boolean?> {
    override var value: Boolean?
        get() = DependencyProvider.settingsRepository.config.forceDarkMode
        set(value) {
            DependencyProvider.settingsRepository.config.forceDarkMode = value ?: false
        }

    /**
     * The night mode chosen here applies as the default for the whole process through
     * AppCompatDelegate.
     */
    override fun execute() {
        val config = DependencyProvider.settingsRepository.config
        // Switch dark mode if needed
        AppCompatDelegate.setDefaultNightMode(
            when {
                // Force dark mode requires highest priority
                config.forceDarkMode -> {
                    AppCompatDelegate.MODE_NIGHT_YES
                }

                // App doesn't support night mode: force switch back to light
                config.appSupportsDarkMode.not() -> {
                    AppCompatDelegate.MODE_NIGHT_NO
                }

                // Default behaviour (reset night mode) if night mode is possible (either forced or dynamic)
                else -> {
                    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                }
            }
        )

        // First make sure the dark mode settings inside the wrapper are up-to-date
        DependencyProvider.wrapper.updateDarkMode()
        // Now send the new sdkHostConfig to the main bridge
        DependencyProvider.bridgeEventHandler.getMainBridgeOrNull()?.let {
            NativeJsBridge.setSdkHostConfig(
                it.bridge,
                DependencyProvider.wrapper.sdkHostConfig.toJson()
            )
        }
    }
}
