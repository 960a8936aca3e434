/*
 * Turns BCTokenManager's fingerprint callbacks into a single resumption of a waiting coroutine: an
 * unlock result resumes it with that Boolean, a cancelled prompt resumes it with null, and an
 * authentication or unlock error makes it throw.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenFingerprintException
import at.privatra.sdk.token.BCTokenManager

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

class BCWrapperUnlockWithBiometricsCallback(
    private val continuation: CancellableContinuation<Boolean?>
) : BCTokenManager.BCTokenFingerprintCallback {
    /**
     * Success and per-attempt failures do nothing here; the coroutine keeps waiting for an unlock
     * result, a cancellation or an error.
     */
    override fun onAuthenticationSucceeded() {
    }

    override fun onAuthenticationCancelled() {
        // The isActive guard makes any later or repeated callback a no-op instead of a second
        // resume.
        if (continuation.isActive) continuation.resume(null)
    }

    override fun onAuthenticationError(error: BCTokenFingerprintException) {
        if (continuation.isActive) continuation.resumeWithException(error)
    }

    override fun onAuthenticationFailed(error: BCTokenFingerprintException) {}

    override fun onUnlockResult(result: Boolean) {
        if (continuation.isActive) continuation.resume(result)
    }

    override fun onUnlockError(error: BCTokenException) {
        if (continuation.isActive) continuation.resumeWithException(error)
    }
}
