/*
 * Adapts a BCTokenManager Boolean result callback to a suspended coroutine by resuming its
 * continuation with the value or by throwing the reported error.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

class BCWrapperApproveMerchantTokenCallback(
    private val continuation: CancellableContinuation<Boolean>
) : BCTokenManager.BCTokenResultCallback<Boolean> {

    override fun onError(error: BCTokenException) {
        continuation.resumeWithException(error)
    }

    override fun onResult(result: Boolean) {
        // With a null cancellation handler, a result that arrives after the coroutine was
        // cancelled is dropped with no cleanup.
        continuation.resume(result, null)
    }
}
