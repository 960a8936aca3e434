/*
 * Persists the settings in the injected SharedPreferences, reading on every get and writing with
 * apply() on every set, with no caching in the object. The PIN mode is stored as an enum ordinal,
 * and pinVerificationEnabled is derived from it rather than stored.
 */
package at.privatra.sdk.bluecodesdk.business.user

import android.content.SharedPreferences

import at.privatra.sdk.bluecodesdk.public_.models.BCUiPinHandlingMode

internal class UserRepositoryImpl(private val sharedPreferences: SharedPreferences) :
    UserRepository {
    /**
     * A never-written key reads as false; apply() writes to disk asynchronously, while later gets
     * see the new value at once.
     */
    override var useBiometrics: Boolean
        get() = sharedPreferences.getBoolean("useBiometrics", false)
        set(newValue) {
            sharedPreferences.edit().putBoolean("useBiometrics", newValue).apply()
        }

    override var canVibrate: Boolean
        get() = sharedPreferences.getBoolean("canVibrate", true)
        set(newValue) {
            sharedPreferences.edit().putBoolean("canVibrate", newValue).apply()
        }

    override var canPlaySound: Boolean
        get() = sharedPreferences.getBoolean("canPlaySound", true)
        set(newValue) {
            sharedPreferences.edit().putBoolean("canPlaySound", newValue).apply()
        }

    override var activateBiometricsOngoing: Boolean
        get() = sharedPreferences.getBoolean("activateBiometricsOngoing", false)
        set(newValue) {
            sharedPreferences.edit().putBoolean("activateBiometricsOngoing", newValue).apply()
        }

    /**
     * Clears only the two biometric flags; feedback switches, PIN mode and permission-request
     * flags keep their stored values.
     */
    override fun reset() {
        useBiometrics = false
        activateBiometricsOngoing = false
    }

    /**
     * Stores the ordinal, so reordering the enum constants changes what saved values mean; a
     * missing key reads as -1, which getOrNull turns into null and then DEFAULT.
     */
    override var pinHandlingMode: BCUiPinHandlingMode
        get() = BCUiPinHandlingMode.values()
            .getOrNull(sharedPreferences.getInt("pinHandlingMode", -1)) ?: BCUiPinHandlingMode.DEFAULT
        set(value) {
            sharedPreferences.edit().putInt("pinHandlingMode", value.ordinal).apply()
        }

    override val pinVerificationEnabled: Boolean
        get() = when (pinHandlingMode) {
            BCUiPinHandlingMode.DEFAULT -> true
            else -> false
        }

    /**
     * Keys differ from the property names; changing a key string loses previously saved values.
     */
    override var requestedCameraPermission: Boolean
        get() = sharedPreferences.getBoolean("permissionCameraRequested", false)
        set(value) = sharedPreferences.edit().putBoolean("permissionCameraRequested", value).apply()

    override var requestedLocationPermission: Boolean
        get() = sharedPreferences.getBoolean("permissionLocationRequested", false)
        set(value) = sharedPreferences.edit().putBoolean("permissionLocationRequested", value).apply()

    override var requestedNotificationPermission: Boolean
        get() = sharedPreferences.getBoolean("permissionNotificationRequested", false)
        set(value) = sharedPreferences.edit().putBoolean("permissionNotificationRequested", value).apply()
}
