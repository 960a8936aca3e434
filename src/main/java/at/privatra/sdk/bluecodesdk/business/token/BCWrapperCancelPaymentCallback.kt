/*
 * Converts a Boolean BCTokenManager result callback into a coroutine resumption, returning the
 * value to the suspended caller or throwing the reported BCTokenException in it.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

class BCWrapperCancelPaymentCallback(
    private val continuation: CancellableContinuation<Boolean>
) : BCTokenManager.BCTokenResultCallback<Boolean> {

    override fun onError(error: BCTokenException) {
        // The caller sees the BCTokenException thrown at its suspension point; resuming a second
        // time would throw instead.
        continuation.resumeWithException(error)
    }

    override fun onResult(result: Boolean) {
        continuation.resume(result, null)
    }
}
