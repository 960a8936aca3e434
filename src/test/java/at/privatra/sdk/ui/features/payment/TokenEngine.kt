package at.privatra.sdk.ui.features.payment

import android.os.Looper
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.TokenTestBase
import java.lang.reflect.Proxy
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The token engine as the card and PIN repositories read it: started against the backend
 * stand-in, with a registered wallet (the main screen comes after the PIN). The returned backend
 * is closed after the test.
 */
internal fun startTokenEngine(): AutoCloseable {
    val backend = TokenTestBase.deviceAndBackend()
    val manager = KoinContext.getKoin().get<BCTokenManager>()
    val resets = Proxy.newProxyInstance(BCTokenManager.BCTokenResetCallback::class.java.classLoader,
        arrayOf(BCTokenManager.BCTokenResetCallback::class.java)) { _, _, _ -> null } as BCTokenManager.BCTokenResetCallback
    manager.init(RuntimeEnvironment.getApplication(), BCTokenManager.Environment.SANDBOX, resets)
    var registered: Any? = null
    manager.setupPin("1234".toByteArray(), "PRIVATRA", "host-user-1", false, object : BCTokenManager.BCTokenResultCallback<Boolean> {
        override fun onResult(result: Boolean) { registered = result }
        override fun onError(error: BCTokenException) { registered = error }
    })
    val end = System.currentTimeMillis() + 20_000
    while (registered == null && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    check(registered == true) { "wallet not registered: $registered" }
    return backend
}
