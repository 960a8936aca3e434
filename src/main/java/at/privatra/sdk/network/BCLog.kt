/*
 * Forwards every call to a single process-wide ILogger held in a field and returns its result
 * unchanged. setLogger must run before any logging call: each method dereferences the logger with
 * !!, so a call with no logger set, or after setLogger(null), throws NullPointerException.
 */
package at.privatra.sdk.network

import at.privatra.sdk.core.ILogger

/**
 * Forwards log calls to the [ILogger] set with [setLogger].
 * See android.util.Log for more documentation on each function.
 */
object BCLog {
    private var logger: ILogger? = null
    @JvmStatic
    fun d(tag: String?, msg: String?): Int {
        return logger!!.d(tag, msg)
    }

    /**
     * No level check happens here; filtering is left to the logger.
     */
    fun dev(tag: String?, msg: String?): Int {
        return logger!!.dev(tag, msg)
    }

    @JvmStatic
    fun e(tag: String?, msg: String?): Int {
        return logger!!.e(tag, msg)
    }

    fun i(tag: String?, msg: String?): Int {
        return logger!!.i(tag, msg)
    }

    fun isLoggable(level: Int): Boolean {
        return logger!!.isLoggable(level)
    }

    fun println(priority: Int, tag: String?, msg: String?): Int {
        return logger!!.println(priority, tag, msg)
    }

    /**
     * Replaces the logger for all callers at once; passing null makes later calls throw.
     */
    @JvmStatic
    fun setLogger(logger: ILogger?) {
        BCLog.logger = logger
    }

    fun v(tag: String?, msg: String?): Int {
        return logger!!.v(tag, msg)
    }

    fun w(tag: String?, msg: String?): Int {
        return logger!!.w(tag, msg)
    }

    @JvmStatic
    fun wtf(tag: String?, msg: String?): Int {
        return logger!!.wtf(tag, msg)
    }

    @JvmStatic
    fun d(tag: String?, msg: String?, tr: Throwable?): Int {
        return logger!!.d(tag, msg, tr)
    }

    fun dev(tag: String?, msg: String?, tr: Throwable?): Int {
        return logger!!.dev(tag, msg, tr)
    }

    @JvmStatic
    fun e(tag: String?, msg: String?, tr: Throwable?): Int {
        return logger!!.e(tag, msg, tr)
    }

    fun i(tag: String?, msg: String?, tr: Throwable?): Int {
        return logger!!.i(tag, msg, tr)
    }

    fun v(tag: String?, msg: String?, tr: Throwable?): Int {
        return logger!!.v(tag, msg, tr)
    }

    fun w(tag: String?, msg: String?, tr: Throwable?): Int {
        return logger!!.w(tag, msg, tr)
    }

    @JvmStatic
    fun wtf(tag: String?, msg: String?, tr: Throwable?): Int {
        return logger!!.wtf(tag, msg, tr)
    }

    fun w(tag: String?, tr: Throwable?): Int {
        return logger!!.w(tag, tr)
    }

    fun wtf(tag: String?, tr: Throwable?): Int {
        return logger!!.wtf(tag, tr)
    }
}
