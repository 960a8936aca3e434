package at.privatra.sdk.bluecodesdk.utils.coroutines

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenFingerprintException
import at.privatra.sdk.token.BCTokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * awaiting the completion of a callback
 */
internal suspend fun <T> awaitCallback(block: (BCTokenManager.BCTokenResultCallback<T>) -> Unit): T {
    // Each callback must report only once, since resuming an already resumed continuation throws
    // IllegalStateException.
    return suspendCancellableCoroutine { continuation ->
        block(object : BCTokenManager.BCTokenResultCallback<T> {

            override fun onResult(result: T) {
                continuation.resume(result)
            }

            override fun onError(error: BCTokenException) {
                continuation.resumeWithException(error)
            }
        })
    }
}

internal suspend fun <T> runWithProgress(scope: CoroutineScope, progress: MutableStateFlow<Boolean>?, timeout: Long = -1, delay: Long = 1000, block: suspend () -> T): T {
    val updateProgressJob = scope.launch {
        try {
            progress?.value = true
            // waits on its own job, so progress stays shown until this job is cancelled
            val job = coroutineContext[Job]!!
            job.join()
        } finally {
            progress?.value = false
        }
    }

    // The block runs as a child of scope, not of the caller, while progress is shown from a
    // sibling job.
    val result = scope.async { block() }

    // A timeout of zero or below, including the default -1, waits with no limit.
    val value = try {
        if (timeout > 0) {
            withTimeout(timeout) { result.await() }
        } else {
            result.await()
        }
    } finally {
        result.cancel()
        // Cancelling wakes the join above, so its finally sets progress back to false.
        updateProgressJob.cancel()
    }
    return value
}

/**
 * Hands a token callback's outcome on as one Result, for callers that fold it; as a fingerprint callback, the unlock
 * outcome (a cancelled prompt counts as not unlocked).
 */
internal abstract class ResultCallback<T> : BCTokenManager.BCTokenResultCallback<T>, BCTokenManager.BCTokenFingerprintCallback {
    // Not named onResult: with Result<Any> it would have the same JVM signature as onResult(T).
    abstract fun onOutcome(result: Result<Any>)

    @Suppress("UNCHECKED_CAST")
    override fun onResult(result: T) = onOutcome(Result.success(result) as Result<Any>)
    override fun onError(error: BCTokenException) = onOutcome(Result.failure(error))
    override fun onUnlockResult(result: Boolean) = onOutcome(Result.success(result))
    override fun onUnlockError(error: BCTokenException) = onOutcome(Result.failure(error))
    override fun onAuthenticationError(error: BCTokenFingerprintException) = onOutcome(Result.failure(error))
    override fun onAuthenticationFailed(error: BCTokenFingerprintException) = Unit
    override fun onAuthenticationCancelled() = onOutcome(Result.success(false))
    override fun onAuthenticationSucceeded() = Unit
}
