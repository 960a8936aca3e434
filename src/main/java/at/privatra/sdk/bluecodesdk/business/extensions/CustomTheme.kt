/*
 * Keeps the custom theme in the settings repository's config and sends it to the main bridge. The
 * value property reads and writes that config directly. execute launches on the main coroutine
 * scope, returns at once, and does nothing if no main bridge exists.
 */
package at.privatra.sdk.bluecodesdk.business.extensions

import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.public_.models.BCUiCustomTheme
import at.privatra.sdk.bluecodesdk.public_.models.toDto
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

import kotlinx.coroutines.launch

internal object CustomTheme: ConfigExtension<BCUiCustomTheme?> {
    override var value: BCUiCustomTheme?
        get() = DependencyProvider.settingsRepository.config.customTheme
        set(value) {
            DependencyProvider.settingsRepository.config.customTheme = value
        }

    override fun execute() {
        DependencyProvider.mainCoroutineScope.launch {
            val mainBridge = DependencyProvider.bridgeEventHandler.getMainBridgeOrNull() ?: return@launch
            // Send the theme to the main bridge, or an empty object if there is none
            NativeJsBridge.setCustomTheme(
                mainBridge.bridge,
                when (val dto = CustomTheme.value?.toDto(DependencyProvider.context)) {
                    // A null theme and a null JSON result both send an empty object.
                    null -> "{}"
                    else -> dto.toJson() ?: "{}"
                }
            )
        }
    }
}
