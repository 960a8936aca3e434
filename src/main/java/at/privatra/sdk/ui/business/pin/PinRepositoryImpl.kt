/*
 * Mirrors the token manager's lock state and failed-unlock count in behavior relays, so screens
 * can observe them as streams. After unlock, lock, setup and reset events, both values are read
 * again from the token manager. The constructor wires up the rest. Each foreground change
 * refreshes the count and, unless a web view allowed resuming, the lock state. It also registers
 * the reset callback. It clears miniAppId on going to background, on locking and on scan clicks.
 * Callback-based token calls become suspend functions through awaitCallback or
 * suspendCancellableCoroutine.
 */
package at.privatra.sdk.ui.business.pin

import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.token.BCBiometricPromptInfo
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenFingerprintException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.BCTokenManager.BCTokenFingerprintCallback
import at.privatra.sdk.token.BCTokenManager.BCTokenResetCallback
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PinViewConfig
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetViewEventOnClose
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnScanClicked
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnAllowResume
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.lifecycle.LifecycleObserver
import at.privatra.sdk.ui.utils.coroutines.awaitCallback
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class PinRepositoryImpl(
    private val tokenManager: BCTokenManager,
    private val settingsRepository: SettingsRepository,
    private val userRepository: UserRepository,
    lifecycleObserver: LifecycleObserver,
    notificationRepository: NotificationRepository
) : PinRepository, KoinComponent {

    /**
     * Starts at 0 so subscribers always get a value, and holds 0 whenever the SDK is not
     * registered.
     */
    private val numberOfFailedUnlocksRelay: BehaviorRelay<Int> = BehaviorRelay.createDefault(0)
    /**
     * Set by web view resume events and cleared when a bottom sheet closes. While it is true,
     * foreground changes leave the lock state untouched.
     */
    private var resumeAllowed: Boolean = false

    /**
     * Repeats are dropped: two refreshes that both read 2 emit 2 only once.
     */
    override val numberOfFailedUnlocks: Observable<Int> = numberOfFailedUnlocksRelay.distinctUntilChanged()

    override var resetToken: PublishRelay<Unit> = PublishRelay.create()

    /**
     * Seeded from the token manager at construction, so the first subscriber gets the current
     * state. Later values arrive only through updateLockState.
     */
    private val lockStateRelay: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(tokenManager.isUnlocked.not())
    override val isLocked: Observable<Boolean> = lockStateRelay

    private val didResetRelay: PublishRelay<Unit> = PublishRelay.create()
    /**
     * Emits once for each reset that the token manager reports through the callback registered in
     * init.
     */
    override val didReset: PublishRelay<Unit> = didResetRelay

    override val pinLength: Int
        get() = tokenManager.getPinLength()

    override val numberOfMaxUnlockAttempts: Int
        get() = tokenManager.numOfMaxUnlockAttempts

    override val sdkState: BCSdkState
        get() = tokenManager.state

    /**
     * True only when the user opted in, fingerprint is active and fingerprint is available. If any
     * of the three is false, the result is false.
     */
    override val useBiometrics: Boolean
        get() = userRepository.useBiometrics && tokenManager.isFingerprintActive() && tokenManager.isFingerprintAvailable

    init {
        // Runs before the subscriptions, so a registered SDK shows its real count instead of the
        // default 0.
        updateFailedUnlockCount()

        lifecycleObserver.isForeground()
            .distinctUntilChanged()
            .subscribeIO {
                updateFailedUnlockCount()
                // Keeps the lock state as it is while a web view has allowed resuming, so
                // returning to the foreground does not publish a new state.
                if (resumeAllowed.not()) {
                    updateLockState()
                }
            }

        // Registered once, for the lifetime of this instance.
        registerResetCallback()

        notificationRepository.webViewEvent.subscribeIO { event ->
            if (event is BCUiWebViewEventOnAllowResume) {
                resumeAllowed = event.isResumeAllowed
            }
        }

        notificationRepository.bottomSheetViewEvent.subscribeIO { event ->
            if (event is BottomSheetViewEventOnClose) {
                resumeAllowed = false
            }
        }

        /**
         * Clear miniAppId when the app goes to the background, the PIN gets locked or scan is clicked
         */
        val bottomNavReselectedEvents =
            notificationRepository.cardViewEvent.filter { it is BCUiCardViewEventOnScanClicked }.map { }
        // Each source is mapped to Unit so the three can be merged. Because isLocked is backed by
        // a BehaviorRelay, miniAppId is cleared right away if the state already holds true at
        // subscription.
        Observable.merge(
            lifecycleObserver.isForeground().distinctUntilChanged().filter { it.not() }.map { },
            isLocked.filter { it }.map { },
            bottomNavReselectedEvents
        ).subscribeIO {
            settingsRepository.miniAppId = null
        }
    }

    /**
     * Uses the stored biometrics preference rather than a parameter, and does not refresh the
     * count or the lock state.
     */
    override suspend fun changePin(oldPinCode: ByteArray, newPinCode: ByteArray): Boolean = awaitCallback { callback ->
        tokenManager.changePin(oldPinCode, newPinCode, userRepository.useBiometrics, callback)
    }

    override fun isBiometricsAvailable(): Boolean {
        return tokenManager.isFingerprintAvailable
    }

    /**
     * Publishes the inverse of isUnlocked, so isLocked catches up with changes made directly on
     * the token manager.
     */
    override fun updateLockState(): Boolean {
        val isLocked = tokenManager.isUnlocked.not()
        lockStateRelay.accept(isLocked)
        return isLocked
    }

    internal fun updateFailedUnlockCount() {
        if (sdkState == BCSdkState.SDK_REGISTERED) {
            numberOfFailedUnlocksRelay.accept(tokenManager.getNumOfFailedUnlocks())
        } else {
            numberOfFailedUnlocksRelay.accept(0)
        }
    }

    /**
     * The callback only emits didReset and refreshes state. Invalid-keystore and error reports are
     * ignored.
     */
    private fun registerResetCallback() {
        tokenManager.setResetCallback(object : BCTokenResetCallback {
            override fun onReset(dueToSecurity: Boolean) {
                // Emits before the refreshes, so a didReset subscriber that reads the relays still
                // sees the values from before the reset.
                didResetRelay.accept(Unit)
                updateLockState()
                updateFailedUnlockCount()
            }

            override fun onResetInvalidKeystore() {
                // Do nothing
            }

            override fun onError(error: BCTokenException) {
                // Do nothing
            }
        })
    }

    /**
     * Resumes at most once, because each resume is guarded by isActive. A failed attempt or
     * authentication success alone does not resume. The coroutine waits for onUnlockResult, a
     * cancel (which returns false) or an error (which is thrown).
     */
    @Throws(BCTokenException::class)
    override suspend fun unlockWithBiometrics(activity: FragmentActivity): Boolean =
        suspendCancellableCoroutine { continuation ->
            tokenManager.unlockWithBiometric(
                activity,
                BCBiometricPromptInfo(
                    title = activity.getString(R.string.bcui_pinview_dialog_biometrics_prompt_title),
                    subtitle = "",
                    description = activity.getString(R.string.bcui_pinview_dialog_biometrics_prompt_message),
                    negativeButtonText = activity.getString(R.string.bcui_button_cancel)
                ),
                object : BCTokenFingerprintCallback {
                    override fun onAuthenticationError(error: BCTokenFingerprintException) {
                        if (continuation.isActive) {
                            continuation.resumeWithException(error)
                        }
                    }

                    override fun onAuthenticationFailed(error: BCTokenFingerprintException) {
                        /* SILENT */
                    }

                    override fun onAuthenticationCancelled() {
                        if (continuation.isActive) continuation.resume(false)
                    }

                    override fun onAuthenticationSucceeded() {
                        /* SILENT */
                    }

                    override fun onUnlockError(error: BCTokenException) {
                        if (continuation.isActive) {
                            continuation.resumeWithException(error)
                        }
                    }

                    // Refreshes the count and the lock state before resuming, so the caller
                    // continues with up-to-date streams.
                    override fun onUnlockResult(result: Boolean) {
                        if (continuation.isActive) {
                            updateFailedUnlockCount()
                            updateLockState()
                            continuation.resume(result)
                        }
                    }
                }
            )
        }

    /**
     * The && short-circuits: when the config turns biometrics off, unlockWithBiometrics is never
     * called.
     */
    override suspend fun unlockWithSettings(pinViewConfig: PinViewConfig, activity: FragmentActivity): Boolean =
        pinViewConfig.useBiometrics && unlockWithBiometrics(activity)

    /**
     * A BCTokenException from stopping is swallowed, so callers never have to handle it.
     */
    override suspend fun stopUnlockWithBiometrics() {
        try {
            tokenManager.stopUnlockWithBiometric()
        } catch (e: BCTokenException) {
            // ignore
        }
    }

    override suspend fun unlock(pinCode: ByteArray, changePin: Boolean, useBiometrics: Boolean): Boolean {
        // Locks first, so a failed PIN attempt leaves the token locked instead of keeping an
        // earlier unlock.
        tokenManager.lock()

        return try {
            // Biometrics are enabled if either the argument or the stored preference asks for
            // them.
            awaitCallback { callback ->
                tokenManager.unlockWithPin(pinCode, useBiometrics || userRepository.useBiometrics, callback)
            }
        } catch (e: Exception) {
            // Any exception becomes false, so the also block runs on both the success path and the
            // failure path.
            Timber.e(e)
            false
        }.also {
            updateFailedUnlockCount()
            // During a PIN change, isLocked keeps its previous value even though the token was
            // locked and then unlocked.
            if (changePin.not()) updateLockState()
        }
    }

    override fun lock() {
        tokenManager.lock()
        updateLockState()
    }

    override suspend fun setupPin(pinCode: ByteArray, useForBiometrics: Boolean): Boolean {
        // Throws IllegalStateException before anything is stored when sdkHost is not configured.
        val sdkHost = checkNotNull(settingsRepository.config.sdkHost) {
            "Missing Privatra UI SDK config parameter 'sdkHost'. Please set config in BCUiSDK.initialize()."
        }

        // Saved before setup runs, so the preference stays set even if setup fails.
        userRepository.useBiometrics = useForBiometrics

        return awaitCallback { callback ->
            val hostAppUserId = settingsRepository.config.hostAppUserId
            // Chooses the overload by whether a host app user id is configured.
            if (hostAppUserId == null) tokenManager.setupPin(pinCode, sdkHost, useForBiometrics, callback)
            else tokenManager.setupPin(
                pinCode,
                sdkHost,
                hostAppUserId,
                useForBiometrics,
                callback
            )
        }.also {
            updateFailedUnlockCount()
            updateLockState()
        }
    }

    override fun reset() {
        // The lock state and count are refreshed by the reset callback registered in init, not
        // here.
        tokenManager.reset()
    }
}
