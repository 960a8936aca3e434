/*
 * Bridges a Boolean BCTokenManager callback into the waiting coroutine, so the caller gets the
 * result as a return value or the BCTokenException as a thrown exception.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

class BCWrapperCancelMerchantTokenCallback(
    private val continuation: CancellableContinuation<Boolean>
) : BCTokenManager.BCTokenResultCallback<Boolean> {

    override fun onError(error: BCTokenException) {
        continuation.resumeWithException(error)
    }

    override fun onResult(result: Boolean) {
        // The null second argument means no cleanup runs if the coroutine was cancelled before
        // this result arrived.
        continuation.resume(result, null)
    }
}
