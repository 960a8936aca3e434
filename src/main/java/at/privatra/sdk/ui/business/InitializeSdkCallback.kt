/*
 * Implements the token engine's reset callback by logging through Timber: both kinds of reset at
 * debug level with their cause, and errors at error level.
 */
package at.privatra.sdk.ui.business

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import timber.log.Timber

/**
 * The token engine's reset callback from [BCUiSdkImpl.initialize] until the PIN repository sets
 * its own: logs what the engine reports.
 */
internal class InitializeSdkCallback : BCTokenManager.BCTokenResetCallback {
    override fun onReset(dueToSecurity: Boolean) {
        Timber.d("SDK reset, due to security: $dueToSecurity")
    }

    override fun onResetInvalidKeystore() {
        Timber.d("SDK reset, invalid keystore")
    }

    /**
     * Passing the exception itself lets Timber log its stack trace.
     */
    override fun onError(error: BCTokenException) {
        Timber.e(error)
    }
}
