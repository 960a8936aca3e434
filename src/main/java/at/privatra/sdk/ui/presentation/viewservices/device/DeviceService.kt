/*
 * Declares the older screens' feedback calls; sounds are named by plain strings.
 */
package at.privatra.sdk.ui.presentation.viewservices.device

/** Haptic feedback and short sounds asked for by the older screens. */
internal interface DeviceService {
    fun vibrate()
    fun playSound(soundType: String)
}
