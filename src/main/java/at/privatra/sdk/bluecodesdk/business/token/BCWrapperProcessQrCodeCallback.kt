/*
 * Adapts a BCTokenManager callback that yields a BCTokenQRCodeResponse to a suspended coroutine,
 * resuming it with the response or throwing the BCTokenException.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.BCTokenQRCodeResponse

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

class BCWrapperProcessQrCodeCallback(
    private val continuation: CancellableContinuation<BCTokenQRCodeResponse?>
) : BCTokenManager.BCTokenResultCallback<BCTokenQRCodeResponse> {

    override fun onError(error: BCTokenException) {
        continuation.resumeWithException(error)
    }

    override fun onResult(result: BCTokenQRCodeResponse) {
        // The continuation's type allows null, but this callback resumes only with a non-null
        // response or an exception.
        continuation.resume(result, null)
    }
}
