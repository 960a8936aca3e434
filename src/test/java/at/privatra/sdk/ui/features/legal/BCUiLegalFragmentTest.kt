/*
 * Drives the legal screen end to end over the real token manager and a local TokenBackend. The
 * wallet is registered first, and the legal URL is read from a mutable field through a custom
 * legal provider, so the test can make the first fetch fail and the retry succeed. A Koin module
 * replaces the navigation and PIN services with objects that record into lists. The test reads the
 * error dialog from the navigation list and invokes its retry action, then checks that accepting
 * the terms clears the pending legal and opens the PIN view exactly once.
 */
package at.privatra.sdk.ui.features.legal

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.token.BCCustomLegalProvider
import at.privatra.sdk.token.BCLegal
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.TokenTestBase
import at.privatra.sdk.token.backend.TokenBackend
import at.privatra.sdk.token.injection.BCTokenDependencyProvider
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.loader.BCUiLoadingFragment
import at.privatra.sdk.ui.features.pin.OldUiPin.idleUntil
import at.privatra.sdk.ui.features.provider.BCUiContextProvider
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProvider
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.DialogNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.pin.PinService
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The older legal screen against the token engine and the backend stand-in: a failed fetch offers a retry, the
 * fetched terms show the page's content and button, and the button accepts them before the PIN view.
 */
@RunWith(RobolectricTestRunner::class)
class BCUiLegalFragmentTest {
    private lateinit var backend: TokenBackend
    /**
     * Read on every fetch through getLegalUrl, so reassigning it changes what the next fetch asks
     * for.
     */
    private var legalUrl = ""
    /**
     * Every navigation request from any NavigationService instance lands here; the error dialog is
     * looked up in this list.
     */
    private val requests = mutableListOf<NavigationRequest>()
    /**
     * Each toPinView call adds one entry, so its size counts how often the PIN view was opened.
     */
    private val pinViews = mutableListOf<ViewRequestImpl<NavigationRequest>>()

    @Before
    fun start() {
        backend = TokenTestBase.deviceAndBackend()
    }

    @After
    fun stop() {
        backend.close()
    }

    /** The navigation and PIN services are other screens' parts: these record what reaches them. */
    private val standIns = module {
        // A factory gives each resolution its own object with its own disposables, but all of them
        // append to the one shared requests list.
        factory<NavigationService> {
            object : NavigationService {
                val disposables = CompositeDisposable()
                override fun executeNavigationRequest(navRequest: NavigationRequest) { requests += navRequest }
                override fun subscribeViewRequest(viewRequest: ViewRequest<NavigationRequest>) {
                    // A view request's notifications flow straight into executeNavigationRequest
                    // and so into requests.
                    disposables.add(viewRequest.notifications.subscribe(::executeNavigationRequest))
                }
                override fun dispose() = disposables.dispose()
                override fun isDisposed() = disposables.isDisposed
            }
        }
        // One PinService for the whole graph; only toPinView records, and the other calls do
        // nothing.
        single<PinService> {
            object : PinService {
                override fun toFirstView(navigationRequest: ViewRequestImpl<NavigationRequest>, changePin: Boolean, useBiometrics: Boolean) = Unit
                override fun toLegalOrPinView(navigationRequest: ViewRequestImpl<NavigationRequest>, changePin: Boolean, useBiometrics: Boolean) = Unit
                override fun toPinView(navigationRequest: ViewRequestImpl<NavigationRequest>, changePin: Boolean, useBiometrics: Boolean) {
                    pinViews += navigationRequest
                }
                override fun requestPin(disableDelete: Boolean, onPinEditingEnded: (ByteArray) -> Unit, showBiometrics: Boolean, onBiometricsRequested: () -> Unit, error: Int?) = Unit
            }
        }
    }

    @Test
    fun legalIsFetchedAgainOnRetryAndAcceptedBeforeThePinView() {
        val app = RuntimeEnvironment.getApplication()
        InjectionModules.init(app)
        val koin = KoinContext.getKoin()
        // Loaded after InjectionModules.init, so the screen resolves these recording services
        // rather than the SDK's own.
        koin.loadModules(listOf(standIns))
        val tokenManager = BCTokenDependencyProvider.tokenManager
        // The callback ignores resets and errors; the test judges the outcome through the screen,
        // not through this callback.
        tokenManager.init(app, BCTokenManager.Environment.SANDBOX, object : BCTokenManager.BCTokenResetCallback {
            override fun onReset(dueToSecurity: Boolean) = Unit
            override fun onResetInvalidKeystore() = Unit
            override fun onError(error: BCTokenException) = Unit
        })
        // The first fetch targets a path the backend doesn't serve, so it fails and the screen
        // asks for the error dialog.
        legalUrl = "https://${backend.host()}/legal/missing.json"
        tokenManager.setCustomLegalProvider(object : BCCustomLegalProvider {
            override fun getLegalUrl() = legalUrl
            // The !! makes a response that doesn't parse throw inside the mapping rather than
            // return null.
            override fun mapLegalUrlResponse(response: String) = BCLegal.fromJson(response)!!
        }, "PRIVATRA")
        var registered: Any? = null
        // Registration must finish before the screen opens; idleUntil waits for either callback,
        // and the assertion rejects an error.
        tokenManager.setupPin("1234".toByteArray(), "PRIVATRA", "host-user-1", false, object : BCTokenManager.BCTokenResultCallback<Boolean> {
            override fun onResult(result: Boolean) { registered = result }
            override fun onError(error: BCTokenException) { registered = error }
        })
        idleUntil("the registration") { registered != null }
        assertEquals(true, registered)
        // Only English is configured for the screen's texts.
        koin.get<SettingsRepository>().config = BCUiConfig(supportedLanguages = listOf(BCUiLanguage.EN))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // the host app's providers, which the progress dialog needs
        koin.get<ProviderRepository>().contextProvider = object : BCUiContextProvider {
            override val activity: Activity = activity
        }
        koin.get<ProviderRepository>().loadingViewProvider = object : BCUiLoadingViewProvider {
            override fun getLoadingView(style: BCUiLoadingIndicatorStyle) = BCUiLoadingFragment.createInstance(style)
        }

        val fragment = BCUiLegalFragment.createInstance()
        // commitNow creates the view at once, so the button can be looked up right away.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val button = fragment.requireView().findViewById<View>(R.id.button)!!
        // The failed fetch shows up as a navigation request, and the button stays hidden because
        // no terms were loaded.
        idleUntil("the error dialog") { requests.isNotEmpty() }
        assertEquals(View.GONE, button.visibility)

        // Switched before the retry runs, so the repeated fetch reaches a served document.
        legalUrl = "https://${backend.host()}/legal/meta.json"
        (requests.single() as DialogNavigationRequest).model.actions!!.single().action!!.invoke()
        idleUntil("the terms") { button.visibility == View.VISIBLE }
        // The terms are shown with the update title.
        assertEquals(app.getString(R.string.bcui_legal_update_title), fragment.requireView().findViewById<TextView>(R.id.title)!!.text.toString())

        button.performClick()
        assertEquals(1, pinViews.size)
        // Pressing the button accepts the terms synchronously: the token manager has no pending
        // legal left, and the PIN view was requested once.
        assertNull(tokenManager.legal as BCLegal?)
    }
}
