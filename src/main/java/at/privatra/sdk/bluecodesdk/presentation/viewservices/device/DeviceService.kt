/*
 * Lets callers ask for vibration by strength and for a named sound without touching Android APIs.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.device

import at.privatra.sdk.bluecodesdk.rust.dtos.HapticFeedbackType

/** Haptic feedback and short sounds requested by the web screens. */
internal interface DeviceService {
    fun vibrate(type: HapticFeedbackType)
    fun playSound(soundFileName: String)
}
