@file:JvmName("CoroutinesKt")

package at.privatra.sdk.ui.utils.coroutines

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager

import com.jakewharton.rxrelay2.BehaviorRelay

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * Extensions for coroutines and callbacks
 */

/** Await a callback and wrap it in a suspended coroutine */
suspend fun <T> awaitCallback(block: (BCTokenManager.BCTokenResultCallback<T>) -> Unit): T {
    // Cancelling the caller cancels the wait; a callback arriving after that is not delivered to
    // it.
    return suspendCancellableCoroutine { continuation ->
        block(object : BCTokenManager.BCTokenResultCallback<T> {
            override fun onError(error: BCTokenException) {
                continuation.resumeWithException(error)
            }

            override fun onResult(result: T) {
                continuation.resume(result)
            }
        })
    }
}

/** Run a coroutine but accept or remove true to a relay for the duration */
suspend fun <T> runWithProgress(
    coroutineScope: CoroutineScope,
    relay: BehaviorRelay<Boolean>?,
    timeout: Long = -1,
    delay: Long = 1000,
    block: suspend () -> T
): T {
    // Holds the relay at true until this job is cancelled; the finally block sends false on any
    // cancellation, including the scope's.
    val progressJob = coroutineScope.launch {
        try {
            relay?.accept(true)
            // Joining its own job suspends until cancellation, since a job never completes while
            // its body waits on it.
            val waitingJob = coroutineContext[Job]!!
            waitingJob.join()
        } finally {
            relay?.accept(false)
        }
    }

    val task = coroutineScope.async {
        block.invoke()
    }
    // A timeout of zero or below waits with no limit; on timeout or error the task and the
    // relay job are still cancelled below.
    val result = try {
        if (timeout > 0) {
            withTimeout(timeout) {
                task.await()
            }
        } else {
            task.await()
        }
    } finally {
        task.cancel()
        progressJob.cancel()
    }
    return result
}
