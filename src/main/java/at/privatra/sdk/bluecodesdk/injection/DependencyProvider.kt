/*
 * Exposes SDK-wide services through Koin inject delegates, resolved against the SDK's own Koin
 * instance through the local KoinComponent interface instead of the global one. Each property is
 * looked up on first access and kept afterwards, so the Koin instance must be set up before any of
 * them is read.
 */
package at.privatra.sdk.bluecodesdk.injection

import android.content.Context
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.location.LocationService
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.inject
import org.koin.core.qualifier.named

/**
 * Central provider for SDK-wide dependencies.
 *
 * This singleton is an implementation of a Service Locator pattern
 */
internal object DependencyProvider : KoinComponent {
    /**
     * Held weakly so this singleton does not keep a finished activity alive; readers must handle
     * both a null reference and a cleared one.
     */
    var activity: WeakReference<FragmentActivity>? = null

    val settingsRepository: SettingsRepository by inject()
    val uiStateRepository: UiStateRepository by inject()
    val bridgeEventHandler: BridgeEventHandler by inject()
    val locationService: LocationService by inject()
    val context: Context by inject()
    /**
     * Resolved by the qualifier "Main", so a scope must be registered under that name.
     */
    val mainCoroutineScope: CoroutineScope by inject(named("Main"))
    val wrapper: BCWrapper by inject()
    val viewStateRepository: ViewStateRepository by inject()
}
