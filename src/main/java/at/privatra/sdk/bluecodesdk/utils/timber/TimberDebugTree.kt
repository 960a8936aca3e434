/*
 * Only the stack-derived tag is changed; message formatting and output stay the DebugTree
 * defaults.
 */
package at.privatra.sdk.bluecodesdk.utils.timber

import timber.log.Timber

/** Logs with the calling class as tag, prefixed so SDK lines are easy to filter. */
class TimberDebugTree : Timber.DebugTree() {
    override fun createStackElementTag(element: StackTraceElement): String =
        "BCUi:" + super.createStackElementTag(element)
}
