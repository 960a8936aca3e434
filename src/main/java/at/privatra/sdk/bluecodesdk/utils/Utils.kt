/*
 * Runs a block and returns null instead of any thrown Exception, in suspending and plain forms.
 */
package at.privatra.sdk.bluecodesdk.utils

internal suspend inline fun <T> awaitTryOrNull(block: suspend () -> T): T? {
    return try {
        block()
    } catch (_: Exception) {
        null
    }
}

internal inline fun <T> tryOrNull(block: () -> T): T? {
    return try {
        block()
    } catch (_: Exception) {
        null
    }
}
