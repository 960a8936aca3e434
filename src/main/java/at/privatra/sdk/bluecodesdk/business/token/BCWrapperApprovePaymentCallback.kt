/*
 * Lets a suspended coroutine wait on a BCTokenManager Boolean callback: onResult resumes it with
 * the value and onError makes it throw the BCTokenException.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

class BCWrapperApprovePaymentCallback(
    private val continuation: CancellableContinuation<Boolean>
) : BCTokenManager.BCTokenResultCallback<Boolean> {

    override fun onError(error: BCTokenException) {
        // Only one of these two callbacks may fire per continuation, since resuming an already
        // resumed continuation throws.
        continuation.resumeWithException(error)
    }

    override fun onResult(result: Boolean) {
        continuation.resume(result, null)
    }
}
