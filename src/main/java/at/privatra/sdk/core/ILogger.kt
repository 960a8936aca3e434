/*
 * The SDK's log sink: any class implementing it receives the calls, so output can go wherever that
 * class sends it. Each level has a tag-and-message call and a Throwable overload. w and wtf also
 * take a Throwable alone, and println takes the priority as a number.
 */
package at.privatra.sdk.core

/**
 * Logging target behind [at.privatra.sdk.network.BCLog]; the members mirror android.util.Log.
 */
interface ILogger {
    fun d(tag: String?, msg: String?): Int
    fun dev(tag: String?, msg: String?): Int
    fun e(tag: String?, msg: String?): Int
    fun i(tag: String?, msg: String?): Int
    fun isLoggable(level: Int): Boolean
    fun println(priority: Int, tag: String?, msg: String?): Int
    fun v(tag: String?, msg: String?): Int
    fun w(tag: String?, msg: String?): Int
    fun wtf(tag: String?, msg: String?): Int
    fun d(tag: String?, msg: String?, tr: Throwable?): Int
    /**
     * Turns a Throwable into text for a log line.
     */
    fun getStackTraceString(tr: Throwable?): String
    fun dev(tag: String?, msg: String?, tr: Throwable?): Int
    fun e(tag: String?, msg: String?, tr: Throwable?): Int
    fun i(tag: String?, msg: String?, tr: Throwable?): Int
    fun isLoggable(tag: String?, level: Int): Boolean
    fun v(tag: String?, msg: String?, tr: Throwable?): Int
    fun w(tag: String?, msg: String?, tr: Throwable?): Int
    fun wtf(tag: String?, msg: String?, tr: Throwable?): Int
    fun w(tag: String?, tr: Throwable?): Int
    fun wtf(tag: String?, tr: Throwable?): Int
}
