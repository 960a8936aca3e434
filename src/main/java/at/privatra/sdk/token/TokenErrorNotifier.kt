/*
 * Keeps the fallback error in one place, so every task reports it the same way.
 */
package at.privatra.sdk.token

/**
 * The generic error path of the engine: a failure that has no more specific exception reaches the
 * caller's callback as [BCTokenInternalException].
 */
internal object TokenErrorNotifier {
    @JvmStatic
    fun notifyError(callback: BCTokenManager.BCTokenResultCallback<*>?) {
        // A null callback is skipped, so callers need not check for it.
        callback?.onError(BCTokenInternalException())
    }
}
