/*
 * Checks the user's permission flag, then turns a haptic type into a one-shot vibration or a sound
 * name into a raw resource that MediaPlayer plays.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.device

import android.content.Context
import android.media.MediaPlayer
import android.os.VibrationEffect
import android.os.Vibrator
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.rust.dtos.HapticFeedbackType

/**
 * Vibrates and plays sounds only while the user allows it (UserRepository.canVibrate / canPlaySound). A sound is a
 * raw resource named like the file (lower case, without extension); an unknown name throws.
 */
internal class DeviceServiceImpl(
    private val context: Context,
    private val userRepository: UserRepository,
) : DeviceService {

    override fun vibrate(type: HapticFeedbackType) {
        if (!userRepository.canVibrate) return
        val vibrator = context.getSystemService(Vibrator::class.java) ?: return
        // Each type maps to a duration in ms and an amplitude between 1 and 255. STRONG uses the
        // full 255 for 60 ms; DEFAULT leaves the amplitude to the device.
        val (millis, amplitude) = when (type) {
            HapticFeedbackType.SOFT -> 20L to 60
            HapticFeedbackType.MODERATE -> 40L to 140
            HapticFeedbackType.STRONG -> 60L to 255
            HapticFeedbackType.DEFAULT -> 40L to VibrationEffect.DEFAULT_AMPLITUDE
        }
        vibrator.vibrate(VibrationEffect.createOneShot(millis, amplitude))
    }

    override fun playSound(soundFileName: String) {
        if (!userRepository.canPlaySound) return
        // Example: "Beep.MP3" becomes "beep"; a name without a dot is kept whole.
        val name = soundFileName.substringBeforeLast('.').lowercase()
        val id = context.resources.getIdentifier(name, "raw", context.packageName)
        // getIdentifier returns 0 for an unknown name, which require turns into an
        // IllegalArgumentException.
        require(id != 0) { "No sound named $soundFileName" }
        // create returns null if the player cannot be prepared, and then nothing plays; otherwise
        // the listener releases the player after its one playback.
        MediaPlayer.create(context, id)?.apply {
            setOnCompletionListener { it.release() }
            start()
        }
    }
}
