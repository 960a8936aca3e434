/*
 * Declares what the PIN screens use to observe the lock state and the failed-unlock count as Rx
 * streams, and to set up, change, unlock with and lock the PIN, either by PIN or by biometrics.
 */
package at.privatra.sdk.ui.business.pin

import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.ui.business.models.PinViewConfig
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable

internal interface PinRepository {

    /**
     * A var, so the relay can be replaced; anyone still subscribed to the old relay stops getting
     * events.
     */
    var resetToken: PublishRelay<Unit>

    val didReset: Observable<Unit>

    val pinLength: Int

    val numberOfMaxUnlockAttempts: Int

    val numberOfFailedUnlocks: Observable<Int>

    val sdkState: BCSdkState

    val useBiometrics: Boolean

    val isLocked: Observable<Boolean>

    /**
     * Returns the lock state it has just read and publishes that state to isLocked.
     */
    fun updateLockState(): Boolean

    suspend fun changePin(oldPinCode: ByteArray, newPinCode: ByteArray): Boolean

    fun isBiometricsAvailable(): Boolean

    @Throws(BCTokenException::class)
    suspend fun unlockWithBiometrics(activity: FragmentActivity): Boolean

    suspend fun stopUnlockWithBiometrics()

    /**
     * Unlocks without the PIN, as far as the PIN view's settings allow: with biometrics when it
     * offers them, else not (false).
     */
    suspend fun unlockWithSettings(pinViewConfig: PinViewConfig, activity: FragmentActivity): Boolean

    /**
     * Both flags default to false, which means a plain PIN unlock that also publishes the new lock
     * state.
     */
    suspend fun unlock(pinCode: ByteArray, changePin: Boolean = false, useBiometrics: Boolean = false): Boolean

    fun lock()

    suspend fun setupPin(pinCode: ByteArray, useForBiometrics: Boolean): Boolean

    fun reset()
}
