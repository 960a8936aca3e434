/*
 * Resumes a coroutine suspended on a BCTokenManager Boolean callback, with the result on success
 * or by throwing the BCTokenException on failure.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

class BCWrapperDeclineDmsRequestCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : BCTokenManager.BCTokenResultCallback<Boolean> {

    override fun onError(error: BCTokenException) {
        // Only the first of onError or onResult may resume the continuation; a second resume
        // throws.
        continuation.resumeWithException(error)
    }

    override fun onResult(result: Boolean) {
        continuation.resume(result, null)
    }
}
