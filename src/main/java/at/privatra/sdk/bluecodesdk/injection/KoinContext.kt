/*
 * Holds one private Koin application, built on the first init. Later init calls return early, and
 * getKoin throws IllegalStateException until init has run.
 */
package at.privatra.sdk.bluecodesdk.injection

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/**
 * The SDK's own Koin container, apart from any global one the host app starts. Started once by the
 * androidx.startup Initializer.
 */
object KoinContext {
    private var koinApplication: KoinApplication? = null

    fun init(application: Application) {
        // Any init call after the first is ignored, including one with a different Application.
        if (koinApplication != null) return
        koinApplication = koinApplication {
            androidContext(application)
            modules(InjectionModules.getModules())
        }
    }

    fun getKoin(): Koin = checkNotNull(koinApplication) { "KoinContext is not initialised" }.koin
}
