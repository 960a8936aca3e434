package at.privatra.sdk.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Simplified class to run tasks with background threads.
 *
 * @param <Params> the type of the parameters sent to the task upon execution.
 * @param <Result> the type of the result of the background computation.
 *
 * @see java.util.concurrent.ThreadPoolExecutor
 */
abstract class BCBackgroundTask<Params, Progress, Result> {
    /**
     * Results and errors are posted here so handleResult and handleError always run on the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set by the background call and read later on the main thread. deliverResult clears it when
     * reporting it, so it does not carry over to later runs of the same instance.
     */
    private var lastError: Exception? = null

    @Throws(Exception::class)
    protected abstract fun handleBackground(vararg params: Params?): Result
    protected abstract fun handleError(error: Exception)
    /**
     * Takes a non-null result; deliverResult filters out null before calling it.
     */
    protected abstract fun handleResult(result: Result & Any)
    fun executeOnExecutor(executor: Executor, vararg params: Params) {
        // The params array is passed through unchanged and spread again into handleBackground.
        executor.execute { executeInBackground(this@BCBackgroundTask, params) }
    }
    companion object {
        /**
         * The queue is unbounded, so it never fills and the pool never grows past its 5 core
         * threads. The 128 maximum is never reached, and extra tasks wait in the queue.
         */
        private val threadPoolExecutor = ThreadPoolExecutor(
            5, 128, 1L, TimeUnit.SECONDS, LinkedBlockingQueue()
        )

        /**
         * An [Executor] that can be used to execute tasks in parallel.
         */
        val THREAD_POOL_EXECUTOR: Executor
            get() = threadPoolExecutor

        private fun <P, R> executeInBackground(task: BCBackgroundTask<P, *, R>, params: Array<out P>) {
            var result: R? = null
            try {
                // Only Exception is caught; an Error thrown here escapes on the worker thread and
                // nothing is posted.
                result = task.handleBackground(*params)
            } catch (e: Exception) {
                task.lastError = e
            }
            // A val copy so the lambda captures a stable value rather than the var.
            val finalResult = result
            task.mainHandler.post { deliverResult(task, finalResult) }
        }

        // Runs on the main thread; a null result without an error is not delivered.
        private fun <R> deliverResult(task: BCBackgroundTask<*, *, R>, result: R?) {
            // An error takes precedence, so a result is dropped whenever lastError is set.
            val error = task.lastError
            if (error != null) {
                task.lastError = null
                task.handleError(error)
            } else if (result != null) {
                task.handleResult(result)
            }
        }

    }
}
