/*
 * Checks SDK start-up with no page shown. The first test starts Koin only through the startup
 * provider and checks that each listed definition resolves, including those built per fragment.
 * The second runs BCUiSdk.initialize and checks the token engine it leaves in Koin.
 */
package at.privatra.sdk.bluecodesdk

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.business.notification.NotificationRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.token.WebRepository
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.presentation.viewservices.brightness.ScreenBrightnessService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.device.DeviceService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce.ViewLifecycleObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.location.LocationService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.notification.NotificationService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.review.ReviewService
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import at.privatra.sdk.bluecodesdk.public_.models.BCUiConfig
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEnvironment
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.keystore.AndroidKeyStoreProvider
import androidx.startup.InitializationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The manifest's androidx.startup entry starts the SDK's Koin container, its definitions resolve, and BCUiSdk.initialize starts the token engine. */
@RunWith(RobolectricTestRunner::class)
class SdkStartTest {

    @Test
    fun startsThroughManifestAndResolvesDefinitions() {
        // Android creates the manifest's providers at process start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorvidex.androidx-startup")
        // getOrNull returns null instead of throwing when a type has no definition, so a missing
        // one fails assertNotNull with the class's simple name as message.
        val koin = KoinContext.getKoin()
        listOf(
            BCTokenManager::class, SettingsRepository::class, UiStateRepository::class, WebRepository::class,
            NotificationRepository::class, BCWrapper::class, BridgeEventHandler::class, LocationService::class,
            NotificationService::class, DeviceService::class, ReviewService::class, ViewLifecycleObserver::class,
        ).forEach { assertNotNull(it.simpleName, koin.getOrNull<Any>(it)) }

        // A started activity is needed to host the fragment afterwards; the fragment is made but
        // not attached while its services resolve.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // the screens resolve these while they are constructed, as their fields are initialised
        val fragment = Fragment()
        listOf(NavigationService::class, PermissionService::class, ScreenBrightnessService::class).forEach {
            // parametersOf(fragment) hands the fragment to each definition, so every service is
            // built for that fragment.
            assertNotNull(it.simpleName, koin.getOrNull<Any>(it, parameters = { parametersOf(fragment) }))
        }
        // Added without a container under the tag "f"; commitNow attaches it synchronously before
        // the test ends.
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
    }

    @Test
    fun initializeRunsToTheTokenEnginesInit() {
        // Installed before initialize, as in SdkScreen, so the token engine has its key store when
        // it starts.
        AndroidKeyStoreProvider.install()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorvidex.androidx-startup")
        // An empty supportedLanguages list is passed, and initialize must still run through to the
        // engine.
        BCUiSdk.initialize(RuntimeEnvironment.getApplication(), BCUiConfig(sdkEnvironment = BCUiEnvironment.STAGING, supportedLanguages = emptyList()))

        // the engine the SDK's classes are given has its session (no wallet yet) and the config's environment
        val engine = KoinContext.getKoin().get<BCTokenManager>()
        assertEquals(BCSdkState.SDK_NEW, engine.state)
        assertEquals(BCTokenManager.Environment.STAGING, engine.environment)
        // The public SDK reports not registered too, in line with the engine's new state.
        assertFalse(BCUiSdk.isSdkRegistered())
    }
}
