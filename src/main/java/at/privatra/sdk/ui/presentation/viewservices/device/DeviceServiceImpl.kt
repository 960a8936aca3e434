/*
 * Adapts the older screens' device interface onto the SDK's own device service. Vibration always
 * uses the default haptic type, and sound names pass through unchanged.
 */
package at.privatra.sdk.ui.presentation.viewservices.device

import at.privatra.sdk.bluecodesdk.rust.dtos.HapticFeedbackType
import at.privatra.sdk.bluecodesdk.presentation.viewservices.device.DeviceService as SdkDeviceService

/**
 * Hands vibration and sounds to the SDK's device service (which honours the user's settings); as there, a sound
 * that cannot be played is skipped.
 */
internal class DeviceServiceImpl(private val deviceService: SdkDeviceService) : DeviceService {

    enum class SoundType { YES, NO }

    override fun vibrate() = deviceService.vibrate(HapticFeedbackType.DEFAULT)

    override fun playSound(soundType: String) {
        // runCatching drops any exception thrown by the SDK call, so the caller never sees a
        // failure.
        runCatching { deviceService.playSound(soundType) }
    }
}
