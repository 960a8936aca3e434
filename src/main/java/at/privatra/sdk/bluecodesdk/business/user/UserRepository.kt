/*
 * Declares the stored user settings the SDK reads and writes: feedback and biometrics switches,
 * PIN handling mode, which permissions were requested, and a reset.
 */
package at.privatra.sdk.bluecodesdk.business.user

import at.privatra.sdk.bluecodesdk.public_.models.BCUiPinHandlingMode

internal interface UserRepository {
    var useBiometrics: Boolean
    var canVibrate: Boolean
    var canPlaySound: Boolean
    var activateBiometricsOngoing: Boolean
    var pinHandlingMode: BCUiPinHandlingMode

    var requestedCameraPermission: Boolean
    var requestedLocationPermission: Boolean
    var requestedNotificationPermission: Boolean

    val pinVerificationEnabled: Boolean

    fun reset()
}
