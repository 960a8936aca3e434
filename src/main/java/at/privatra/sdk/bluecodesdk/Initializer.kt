/*
 * Registered as an androidx.startup initializer with no dependencies, it sets up dependency
 * injection at app startup, using the application context cast to Application.
 */
package at.privatra.sdk.bluecodesdk

import android.app.Application
import android.content.Context

import at.privatra.sdk.bluecodesdk.injection.KoinContext

internal class Initializer : androidx.startup.Initializer<Unit> {
    override fun create(context: Context) {
        // Initialize Dependency Injection
        val koinContext = KoinContext
        koinContext.init(context.applicationContext as Application)
    }

    override fun dependencies(): List<Class<out androidx.startup.Initializer<*>>> = emptyList()
}
