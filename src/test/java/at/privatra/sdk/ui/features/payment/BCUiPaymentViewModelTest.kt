package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.DismissRequest
import at.privatra.sdk.bluecodesdk.business.models.BCUiGenericError
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetViewEventOnClose
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceCancelled
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnOnboarding
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnReloadBarcode
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEventOnOnboardingClicked
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnClose
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.presentation.viewservices.navigation.DismissBottomSheets
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationEventForPaymentView
import at.privatra.sdk.ui.presentation.viewservices.navigation.RootNavigationRequest
import android.app.Activity
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The older main screen's view model: events that come through the older UI's event bus turn into
 * payment events, navigation and message requests.
 */
@RunWith(RobolectricTestRunner::class)
class BCUiPaymentViewModelTest : KoinComponent {

    private lateinit var bus: NotificationRepository
    private lateinit var backend: AutoCloseable

    @Before
    fun setUp() {
        // IO work runs at once on the posting thread; delayed work (the card polling) waits elsewhere
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { it.run() } }
        InjectionModules.init(RuntimeEnvironment.getApplication())
        get<SettingsRepository>().config = BCUiConfig(supportedLanguages = listOf(BCUiLanguage.EN))
        backend = startTokenEngine()
        bus = get()
    }

    @After
    fun tearDown() {
        models.clear()
        RxJavaPlugins.reset()
        backend.close()
    }

    // held as a screen holds it, so a test's model is cleared (and stops listening) after it
    private val models = ViewModelStore()
    private fun model() = ViewModelProvider(models, object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) =
            BCUiPaymentViewModel(RuntimeEnvironment.getApplication(), get(), bus, get(), get(), get(), get()) as T
    })[BCUiPaymentViewModel::class.java]

    @Test
    fun busEventsBecomePaymentEventsAndRequests() {
        val paymentEvents = bus.paymentViewEvent.test()
        val model = model()
        val navigation = model.navigationRequest.notifications.test()
        val messages = model.messageRequest.notifications.test()
        // ready once its subscriptions stand, so onboarding can wait for it
        paymentEvents.assertValue(BCUiPaymentViewEventPaymentOnboardingReady)

        bus.post(BCUiCardViewEventOnReloadBarcode)
        assertTrue(paymentEvents.values()[1] is BCUiPaymentViewEventOnOpenPinView)

        val root = RootNavigationRequest()
        bus.post(NavigationEventForPaymentView(root))
        navigation.assertValue(root)

        // a closed VAS web view ends the flow: dialogs, then sheets
        bus.post(BCUiVasWebViewEventOnClose)
        messages.assertValue(DismissRequest)
        assertEquals(DismissBottomSheets, navigation.values()[1])
    }

    @Test
    fun sheetClosesStartOnboardingOnceOrCancelTheMCommerceChooser() {
        val model = model()
        val cardEvents = bus.cardViewEvent.test()
        val navigation = model.navigationRequest.notifications.test()

        bus.post(BCUiSettingsViewEventOnOnboardingClicked)
        navigation.assertValue(DismissBottomSheets)
        bus.post(BottomSheetViewEventOnClose(null))
        bus.post(BottomSheetViewEventOnClose(null))
        assertEquals(1, cardEvents.values().count { it is BCUiCardViewEventOnOnboarding })

        // the account chooser closed without a choice cancels the mCommerce request
        bus.post(BottomSheetViewEventOnClose("TAG_MCOMMERCE_CARD_CHOOSER"))
        assertTrue(cardEvents.values().last() === BCUICardViewEventOnMCommerceCancelled)
    }

    @Test
    fun mCommerceResultGoesBackToTheCallersUrlWithItsOwnQuery() {
        val model = model()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun request() {
            get<SettingsRepository>().config.urlScheme = "dorvidex://payment-request?code=42" +
                "&x-success=" + Uri.encode("shop://done?order=7") + "&x-error=" + Uri.encode("shop://failed?order=7")
        }

        request()
        model.onMCommerceSuccess(activity, "t+1/=", "B&2")
        val success = shadowOf(activity).nextStartedActivity.data!!
        assertEquals(listOf("7", "t+1/=", "B&2"), listOf("order", "token", "barcode").map { success.getQueryParameter(it) })

        request()
        model.onMCommerceError(activity, BCUiGenericError("E 1&x"))
        val error = shadowOf(activity).nextStartedActivity.data!!
        assertEquals("7", error.getQueryParameter("order"))
        assertEquals("E 1&x", error.getQueryParameter("errorCode"))
    }
}
