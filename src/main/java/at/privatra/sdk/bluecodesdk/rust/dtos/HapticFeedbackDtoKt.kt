/*
 * Turns a haptic feedback type into an Android vibration effect under the class name
 * HapticFeedbackDtoKt for Java callers.
 */
@file:JvmName("HapticFeedbackDtoKt")

package at.privatra.sdk.bluecodesdk.rust.dtos

import android.os.Build
import android.os.VibrationEffect

fun HapticFeedbackType.toVibrationEffect(defaultVibrationDuration: Long): VibrationEffect {
    // Predefined effects need API 29 (Q), so older devices and DEFAULT get a one-shot of the given
    // duration at default amplitude.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || this == HapticFeedbackType.DEFAULT) {
        return VibrationEffect.createOneShot(defaultVibrationDuration, VibrationEffect.DEFAULT_AMPLITUDE)
    }
    // MODERATE falls to the else branch and plays a normal click.
    val type = when (this) {
        HapticFeedbackType.STRONG -> VibrationEffect.EFFECT_HEAVY_CLICK
        HapticFeedbackType.SOFT -> VibrationEffect.EFFECT_TICK
        else -> VibrationEffect.EFFECT_CLICK
    }
    return VibrationEffect.createPredefined(type)

}
