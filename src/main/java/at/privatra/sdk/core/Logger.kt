/*
 * Implements ILogger on top of android.util.Log, dropping any call whose level constant is below
 * the current logLevel and returning 0 for it. logLevel starts at DEV and setLogLevel only allows
 * DEV or OFF, so the only level-checked methods that can write are the dev overloads, which write
 * at error priority. println, getStackTraceString and isLoggable(tag, level) ignore logLevel.
 */
package at.privatra.sdk.core

import android.util.Log

class Logger : ILogger {
    /**
     * With DEV (8), checks such as logLevel <= ERROR (6) fail, so e, w, i, d, v and wtf stay
     * silent; with OFF (9), dev is silenced too.
     */
    private var logLevel = DEV
    override fun d(tag: String?, msg: String?): Int {
        return if (logLevel <= DEBUG) {
            // When the level passes, msg!! throws NullPointerException for a null message;
            // otherwise the byte count returned by Log is passed back.
            Log.d(tag, msg!!)
        } else {
            0
        }
    }

    override fun dev(tag: String?, msg: String?): Int {
        return if (logLevel <= DEV) {
            Log.e(tag, msg!!)
        } else {
            0
        }
    }

    override fun e(tag: String?, msg: String?): Int {
        return if (logLevel <= ERROR) {
            Log.e(tag, msg!!)
        } else {
            0
        }
    }

    override fun i(tag: String?, msg: String?): Int {
        return if (logLevel <= INFO) {
            Log.i(tag, msg!!)
        } else {
            0
        }
    }

    override fun isLoggable(level: Int): Boolean {
        // True only for levels at or above logLevel: under DEV, level 8 passes and level 6 does
        // not.
        return logLevel <= level
    }

    override fun println(priority: Int, tag: String?, msg: String?): Int {
        // Writes whatever logLevel is.
        return Log.println(priority, tag, msg!!)
    }

    override fun v(tag: String?, msg: String?): Int {
        return if (logLevel <= VERBOSE) {
            Log.v(tag, msg!!)
        } else {
            0
        }
    }

    override fun w(tag: String?, msg: String?): Int {
        return if (logLevel <= WARN) {
            Log.w(tag, msg!!)
        } else {
            0
        }
    }

    override fun wtf(tag: String?, msg: String?): Int {
        return if (logLevel <= WTF) {
            // Unlike the other two-argument overloads, msg is passed on without !!.
            Log.wtf(tag, msg)
        } else {
            0
        }
    }

    override fun d(tag: String?, msg: String?, tr: Throwable?): Int {
        return if (logLevel <= DEBUG) {
            Log.d(tag, msg, tr)
        } else {
            0
        }
    }

    override fun getStackTraceString(tr: Throwable?): String {
        return Log.getStackTraceString(tr)
    }

    override fun dev(tag: String?, msg: String?, tr: Throwable?): Int {
        return if (logLevel <= DEV) {
            Log.e(tag, msg, tr)
        } else {
            0
        }
    }

    override fun e(tag: String?, msg: String?, tr: Throwable?): Int {
        return if (logLevel <= ERROR) {
            Log.e(tag, msg, tr)
        } else {
            0
        }
    }

    override fun i(tag: String?, msg: String?, tr: Throwable?): Int {
        return if (logLevel <= INFO) {
            Log.i(tag, msg, tr)
        } else {
            0
        }
    }

    override fun isLoggable(tag: String?, level: Int): Boolean {
        // Uses the platform's per-tag setting and ignores logLevel.
        return Log.isLoggable(tag, level)
    }

    override fun v(tag: String?, msg: String?, tr: Throwable?): Int {
        return if (logLevel <= VERBOSE) {
            Log.v(tag, msg, tr)
        } else {
            0
        }
    }

    override fun w(tag: String?, msg: String?, tr: Throwable?): Int {
        return if (logLevel <= WARN) {
            Log.w(tag, msg, tr)
        } else {
            0
        }
    }

    override fun wtf(tag: String?, msg: String?, tr: Throwable?): Int {
        return if (logLevel <= WTF) {
            Log.wtf(tag, msg, tr)
        } else {
            0
        }
    }

    override fun w(tag: String?, tr: Throwable?): Int {
        return if (logLevel <= WARN) {
            Log.w(tag, tr)
        } else {
            0
        }
    }

    override fun wtf(tag: String?, tr: Throwable?): Int {
        return if (logLevel <= WTF) {
            Log.wtf(tag, tr!!)
        } else {
            0
        }
    }

    // Any level other than OFF falls back to DEV.
    fun setLogLevel(logLevel: Int) {
        this.logLevel = if (logLevel == OFF) { OFF } else { DEV }
    }

    companion object {
        const val VERBOSE: Int = 2
        const val DEBUG: Int = 3
        const val INFO: Int = 4
        const val WARN: Int = 5
        const val WTF: Int = 7
        /**
         * WTF and ASSERT share 7, and ERROR is 6 even though it is listed after DEV; the checks
         * compare only these numbers.
         */
        const val ASSERT: Int = 7
        const val DEV: Int = 8
        const val ERROR: Int = 6
        const val OFF: Int = 9
    }
}
