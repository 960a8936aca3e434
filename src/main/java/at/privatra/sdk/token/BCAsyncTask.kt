/*
 * Runs a block on the shared background thread pool and sends its value to this callback's
 * onResult. Any exception from the block is logged, then replaced by a new
 * BCTokenInternalException, so callers never see the original error or its message.
 */
package at.privatra.sdk.token

import at.privatra.sdk.network.BCLog
import at.privatra.sdk.core.BCBackgroundTask

/**
 * Convenience helper for running a task async with a result callback.
 */
internal fun <T : Any> BCTokenManager.BCTokenResultCallback<T>.request(block: () -> T) {
    object : BCBackgroundTask<Void, Void, T>() {
        override fun handleBackground(vararg params: Void?): T {
            return block()
        }

        override fun handleError(error: Exception) {
            // Inside the object expression, javaClass names the anonymous task class, not the
            // callback.
            BCLog.e("BCTokenManager - Failed to request ${javaClass.name}", error.message)
            onError(BCTokenInternalException())
        }

        override fun handleResult(result: T) {
            onResult(result)
        }
    }.executeOnExecutor(BCBackgroundTask.THREAD_POOL_EXECUTOR)
}
