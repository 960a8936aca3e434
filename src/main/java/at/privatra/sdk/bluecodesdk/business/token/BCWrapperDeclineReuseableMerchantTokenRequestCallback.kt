/*
 * Lets a coroutine suspend on a BCTokenManager String callback, returning the String to the caller
 * or throwing the BCTokenException the manager reports.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

class BCWrapperDeclineReuseableMerchantTokenRequestCallback(
    private val continuation: CancellableContinuation<String>
) : BCTokenManager.BCTokenResultCallback<String> {

    override fun onError(error: BCTokenException) {
        continuation.resumeWithException(error)
    }

    override fun onResult(result: String) {
        // With no cancellation handler, a String that arrives after cancellation is dropped
        // without any cleanup.
        continuation.resume(result, null)
    }
}
