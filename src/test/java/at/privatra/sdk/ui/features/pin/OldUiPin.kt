/*
 * Assembles the older UI's PIN stack for Robolectric tests. start() first sets the Rx scheduler
 * hooks, then builds the device and backend through TokenTestBase and starts the UI's injection.
 * It then initialises the token manager for the sandbox and writes a sandbox config into the
 * settings repository. After start(), tests drive the number pad with type() and wait with
 * idleUntil(), which pumps the main looper because the token engine delivers its answers there.
 */
package at.privatra.sdk.ui.features.pin

import android.os.Looper
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEnvironment
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.TokenTestBase
import at.privatra.sdk.token.backend.TokenBackend
import at.privatra.sdk.token.injection.BCTokenDependencyProvider
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.injection.InjectionModules
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The older UI's PIN parts as the app joins them: the SDK's Koin with the older UI's module, its token engine
 * initialised against the backend stand-in, the older settings' config. The SDK's Koin lives once per JVM: one
 * start per test class.
 */
internal object OldUiPin {

    /**
     * The scheduler handlers are set before anything is initialised, so subscriptions made during
     * initialisation already use them; they stay in force until the plugins are reset.
     */
    fun start(): TokenBackend {
        // IO work runs in place; the card repository's polling repeats on Rx's helper thread
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(Executor(Runnable::run)) }
        // Trampoline queues main-thread work on the calling thread and runs it in order, so no
        // looper pass is needed for it.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        val backend = TokenTestBase.deviceAndBackend()
        val app = RuntimeEnvironment.getApplication()
        InjectionModules.init(app)
        // All three callbacks do nothing, so a reset or error during a test raises nothing here
        // and shows only through later assertions.
        BCTokenDependencyProvider.tokenManager.init(app, BCTokenManager.Environment.SANDBOX, object : BCTokenManager.BCTokenResetCallback {
            override fun onReset(dueToSecurity: Boolean) = Unit
            override fun onResetInvalidKeystore() = Unit
            override fun onError(error: BCTokenException) = Unit
        })
        // This must come after InjectionModules.init, because the settings repository is taken
        // from the Koin instance that init starts.
        KoinContext.getKoin().get<SettingsRepository>().config = BCUiConfig(
            sdkHost = "PRIVATRA", sdkEnvironment = BCUiEnvironment.SANDBOX, supportedLanguages = listOf(BCUiLanguage.EN)
        )
        return backend
    }

    /** Runs the main looper until the condition holds (the token engine answers there). */
    fun idleUntil(what: String, condition: () -> Boolean) {
        // Gives up after 20000 ms. Each pass idles the main looper, then sleeps 10 ms so work on
        // other threads can post its results back before the condition is checked again.
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Each character picks a button by index it - '0', so "1243" presses button1, button2,
     * button4, then button3. A non-digit gives an index outside 0..9 and throws
     * IndexOutOfBoundsException, and action!! throws if a button has no action.
     */
    fun NumberPadViewModel.type(digits: String) = digits.forEach {
        listOf(button0, button1, button2, button3, button4, button5, button6, button7, button8, button9)[it - '0']
            .action!!.invoke()
    }
}
