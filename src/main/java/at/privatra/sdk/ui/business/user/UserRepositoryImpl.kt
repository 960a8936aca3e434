/*
 * Keeps user sound, vibration, PIN handling and biometrics settings in SharedPreferences. Each
 * getter reads the stored value on every access, and each setter writes it in the background
 * through apply. pinVerificationEnabled is not stored but derived from the stored PIN mode.
 */
package at.privatra.sdk.ui.business.user

import android.content.SharedPreferences
import at.privatra.sdk.bluecodesdk.public_.models.BCUiPinHandlingMode

/**
 * [UserRepositoryImpl] is an implementation of [UserRepository].
 * It uses a [SharedPreferences] instance to store the data.
 *
 * @param sharedPreferences the [SharedPreferences] the data is stored in
 */
internal class UserRepositoryImpl(private val sharedPreferences: SharedPreferences) :
    UserRepository {

    /**
     * Sound and vibration read as true until first written, while biometrics reads as false.
     */
    override var canPlaySound: Boolean
        get() = sharedPreferences.getBoolean(CAN_PLAY_SOUND_KEY, true)
        set(value) = sharedPreferences.edit().putBoolean(CAN_PLAY_SOUND_KEY, value).apply()

    override var canVibrate: Boolean
        get() = sharedPreferences.getBoolean(CAN_VIBRATE_KEY, true)
        set(value) = sharedPreferences.edit().putBoolean(CAN_VIBRATE_KEY, value).apply()

    /**
     * The mode is stored as its enum ordinal, and a missing (-1) or out-of-range ordinal falls
     * back to DEFAULT. Reordering the enum constants therefore changes what stored values mean.
     */
    override var pinHandlingMode: BCUiPinHandlingMode
        get() = sharedPreferences.getInt(PIN_HANDLING_MODE_KEY, -1)
            .let { BCUiPinHandlingMode.values().getOrNull(it) ?: BCUiPinHandlingMode.DEFAULT }
        set(value) = sharedPreferences.edit().putInt(PIN_HANDLING_MODE_KEY, value.ordinal).apply()

    /**
     * True only for DEFAULT, so with no stored mode it is also true.
     */
    override val pinVerificationEnabled: Boolean
        get() = pinHandlingMode == BCUiPinHandlingMode.DEFAULT

    override var useBiometrics: Boolean
        get() = sharedPreferences.getBoolean(USE_BIOMETRICS_KEY, false)
        set(value) = sharedPreferences.edit().putBoolean(USE_BIOMETRICS_KEY, value).apply()

    /**
     * Renaming these keys orphans values already stored under the old names.
     */
    companion object {
        private const val CAN_PLAY_SOUND_KEY = "canPlaySound"
        private const val CAN_VIBRATE_KEY = "canVibrate"
        private const val PIN_HANDLING_MODE_KEY = "pinHandlingMode"
        private const val USE_BIOMETRICS_KEY = "useBiometrics"
    }
}
