package at.privatra.sdk.ui.features.payment

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewFragment
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.get
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The older main screen inflates under Robolectric over a registered wallet: in the sandbox it
 * shows its test label, and the VAS web view sits in its footer.
 */
@RunWith(RobolectricTestRunner::class)
class BCUiPaymentFragmentTest : KoinComponent {

    private lateinit var backend: AutoCloseable

    @Before
    fun setUp() {
        InjectionModules.init(RuntimeEnvironment.getApplication())
        get<SettingsRepository>().config = BCUiConfig(appScheme = "host", supportedLanguages = listOf(BCUiLanguage.EN))
        // the real navigation service opens the card container, which needs the root screen's providers
        KoinContext.getKoin().loadModules(listOf(module {
            factory<NavigationService> {
                object : NavigationService {
                    override fun executeNavigationRequest(navRequest: NavigationRequest) {}
                    override fun subscribeViewRequest(viewRequest: ViewRequest<NavigationRequest>) {}
                    override fun dispose() {}
                    override fun isDisposed() = false
                }
            }
        }))
        backend = startTokenEngine()
    }

    @After
    fun tearDown() = backend.close()

    @Test
    fun mainScreenInflatesWithItsParts() {
        val screen = BCUiPaymentFragment.createInstance()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.testEnvironment)!!.visibility)
        assertTrue(screen.childFragmentManager.findFragmentById(R.id.footerContainer) is BCUiVasWebViewFragment)
    }
}
