/*
 * Starts the token engine against a local TokenBackend and registers a wallet with a fixed PIN,
 * waiting until the setup callback has answered. The card and PIN repositories read this engine
 * through Koin, so callers must have initialised the injection graph first. The caller owns the
 * returned backend and closes it after the test.
 */
package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.TokenTestBase
import at.privatra.sdk.token.backend.TokenBackend
import at.privatra.sdk.ui.features.pin.OldUiPin.idleUntil
import at.privatra.sdk.ui.features.privatra.fake
import org.robolectric.RuntimeEnvironment

/**
 * The token engine as the card and PIN repositories read it: started against the backend
 * stand-in, with a registered wallet (the main screen comes after the PIN). The returned backend
 * is closed after the test.
 */
internal fun startTokenEngine(): TokenBackend {
    val backend = TokenTestBase.deviceAndBackend()
    val manager = KoinContext.getKoin().get<BCTokenManager>()
    // The callback comes from the shared fake helper, given a new empty list.
    manager.init(RuntimeEnvironment.getApplication(), BCTokenManager.Environment.SANDBOX, fake(mutableListOf()))
    var registered: Any? = null
    manager.setupPin("1234".toByteArray(), "PRIVATRA", "host-user-1", false, object : BCTokenManager.BCTokenResultCallback<Boolean> {
        override fun onResult(result: Boolean) { registered = result }
        override fun onError(error: BCTokenException) { registered = error }
    })
    // Polls until either callback has set a value, so a failed setup ends the wait as well.
    idleUntil("the registration") { registered != null }
    // Fails fast with the error or result in the message, rather than letting a later screen wait
    // in vain.
    check(registered == true) { "wallet not registered: $registered" }
    return backend
}
