/*
 * Routes each event from a native-JavaScript bridge through a fixed, ordered chain of handlers,
 * stopping at the first handler that reports it consumed the event. initWithMainBridge must run
 * before handleEvent, because dispatch reads the lateinit mainBridge, and it also passes that
 * bridge to every handler's init. An init/dispose counter decides whether getMainBridgeOrNull
 * exposes the bridge. The main WebView readiness flag in the view-state repository is shared
 * state: initialisation clears it, and the subscriptions-established event sets it.
 */
package at.privatra.sdk.bluecodesdk.rust

import android.content.Context
import at.privatra.sdk.bluecodesdk.business.notification.NotificationRepository
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.renderer.RendererRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.token.WebRepository
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.device.DeviceService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce.AppLifecycleObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.network.AppNetworkObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.notification.NotificationService
import at.privatra.sdk.bluecodesdk.rust.eventhandler.AmountHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.AuthorizationHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.BottomSheetHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.CardsHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.CountryEventHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.DMSHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.DatabaseHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.EnterPinHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.ErrorEventHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.EstablishedWebViewEventSubscriptionsHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.EventHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.HapticFeedbackHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.InAppNotificationHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.LayoutHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.LegalHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.LifecycleHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.LocalPushNotificationHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.LocationHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.LogHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.MerchantSuggestionHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.MerchantTokenHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.NetworkHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.NfcHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.OpenExternalBrowserHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.PaymentEventHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.PermissionHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.QrCodeHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.QrCodeProcessHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.RequestLockSdkHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.RequestTutorialDataHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.RequireNewPrivatraHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.ResetHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.ReusableMerchantTokenHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.SdkSessionHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.SettingsHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.SetupPinHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.TelemetryHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.TrackingHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.TranslationHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.VasWebViewHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.EnterPinUseCase
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.SetupPinUseCase
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import java.util.concurrent.atomic.AtomicInteger

/**
 * Central class for handling all [BridgeEvent]s
 */
internal class BridgeEventHandler(
    bcWrapper: BCWrapper,
    userRepository: UserRepository,
    settingsRepository: SettingsRepository,
    rendererRepository: RendererRepository,
    uiStateRepository: UiStateRepository,
    providerRepository: ProviderRepository,
    notificationService: NotificationService,
    notificationRepository: NotificationRepository,
    viewStateRepository: ViewStateRepository,
    appNetworkObserver: AppNetworkObserver,
    appLifecycleObserver: AppLifecycleObserver,
    coroutineScope: CoroutineScope,
    mainCoroutineScope: CoroutineScope,
    context: Context,
    setupPinUseCase: SetupPinUseCase,
    enterPinUseCase: EnterPinUseCase,
    deviceService: DeviceService,
    webRepository: WebRepository
) {
    /**
     * Set only by initWithMainBridge; reading it earlier throws
     * UninitializedPropertyAccessException, which is why getMainBridgeOrNull checks isInitialized
     * first.
     */
    lateinit var mainBridge: NativeJsBridge
    /**
     * Kept as a property because handleEvent and initWithMainBridge need it after construction;
     * the other constructor parameters are used only to build eventHandlers.
     */
    private val viewStateRepository = viewStateRepository

    /**
     * Balance of initWithMainBridge calls minus dispose calls; for example, two inits and one
     * dispose leave 1, so the bridge is still exposed.
     */
    private val initCount = AtomicInteger(0)

    /**
     * Tears down every handler and lowers the counter, but mainBridge keeps its last value; only
     * the counter hides it from getMainBridgeOrNull.
     */
    fun dispose() {
        // Each handler gets its own dispose call, in the same order the handlers are listed.
        eventHandlers.forEach { it.dispose() }
        // A dispose with no matching init drives the count to zero or below, so the bridge stays
        // hidden until the count is positive again.
        initCount.decrementAndGet()
    }

    fun getMainBridgeOrNull(): NativeJsBridge? {
        // Both checks are needed: isInitialized avoids the lateinit exception, and the count hides
        // a bridge that has already been disposed.
        if (::mainBridge.isInitialized && initCount.get() > 0) {
            return mainBridge
        }
        // Returned both before the first init and after the count has fallen back to zero or
        // below.
        return null
    }

    /**
     * Order matters: handleEvent asks the handlers in this sequence and stops at the first that
     * returns true. An event that two handlers could both take always goes to the earlier one. The
     * list is built during construction, and RequestTutorialDataHandler and LifecycleHandler
     * receive this handler itself.
     */
    private val eventHandlers = listOf(
        EstablishedWebViewEventSubscriptionsHandler(
            bcWrapper,
            settingsRepository,
            providerRepository,
            appNetworkObserver,
            rendererRepository,
            context
        ),
        SetupPinHandler(setupPinUseCase),
        EnterPinHandler(bcWrapper, userRepository, enterPinUseCase),
        VasWebViewHandler(
            uiStateRepository,
            webRepository
        ),
        LayoutHandler(uiStateRepository),
        ErrorEventHandler(),
        RequestTutorialDataHandler(bcWrapper, settingsRepository, this),
        SettingsHandler(bcWrapper, userRepository, settingsRepository, context),
        CardsHandler(bcWrapper, settingsRepository, uiStateRepository),
        BottomSheetHandler(uiStateRepository, coroutineScope, settingsRepository),
        QrCodeProcessHandler(bcWrapper),
        QrCodeHandler(bcWrapper),
        PaymentEventHandler(bcWrapper, uiStateRepository),
        LegalHandler(bcWrapper, settingsRepository, mainCoroutineScope),
        MerchantTokenHandler(bcWrapper),
        AuthorizationHandler(bcWrapper, userRepository),
        ResetHandler(bcWrapper),
        RequestLockSdkHandler(bcWrapper, uiStateRepository),
        LocalPushNotificationHandler(notificationService, context),
        TrackingHandler(notificationRepository),
        PermissionHandler(bcWrapper, uiStateRepository, userRepository, context),
        TranslationHandler(providerRepository, settingsRepository),
        OpenExternalBrowserHandler(context),
        LifecycleHandler(
            appLifecycleObserver,
            viewStateRepository,
            bcWrapper,
            settingsRepository,
            mainCoroutineScope,
            userRepository,
            this
        ),
        NetworkHandler(appNetworkObserver, mainCoroutineScope),
        RequireNewPrivatraHandler(bcWrapper, uiStateRepository),
        DMSHandler(bcWrapper),
        ReusableMerchantTokenHandler(bcWrapper),
        LocationHandler(providerRepository, mainCoroutineScope),
        TelemetryHandler(bcWrapper),
        MerchantSuggestionHandler(context, bcWrapper),
        DatabaseHandler(),
        LogHandler(),
        NfcHandler(
            bcWrapper,
            providerRepository
        ),
        HapticFeedbackHandler(deviceService),
        CountryEventHandler(bcWrapper, settingsRepository),
        InAppNotificationHandler(bcWrapper),
        SdkSessionHandler(bcWrapper),
        AmountHandler(bcWrapper)
    )

    /**
     * The context parameter is the bridge the event arrived on. It can differ from mainBridge, so
     * handlers receive both and can choose where to respond.
     */
    suspend fun handleEvent(context: NativeJsBridge, event: BridgeEvent) {
        // mark the main WebView as ready once its event subscriptions are established
        if (event is BridgeEvent.EstablishedEventSubscriptions) {
            // This runs before dispatch, so the flag is set even if no handler consumes the event.
            viewStateRepository.mainWebViewIsReady.value = true
        }

        Timber.d("Received Event ${event.javaClass.name}")

        // This is a linear scan, so the cost grows with the position of the matching handler in
        // the list.
        for (handler in eventHandlers) {
            // Every handler sees the current mainBridge, so this line throws if initWithMainBridge
            // has never run.
            if (handler.handle(mainBridge, context, event)) {
                // The first handler that returns true ends dispatch; later handlers never see the
                // event.
                return
            }
        }

        // Reached only when every handler returned false. The event is then dropped after logging,
        // and no exception is raised.
        Timber.e("Received event cannot be handled: $event")
    }

    /**
     * Can be called again with a new bridge; each call raises the counter by one and
     * re-initialises all handlers.
     */
    fun initWithMainBridge(bridge: NativeJsBridge) {
        // Cleared first so that readiness reflects the new bridge; it becomes true again only when
        // that bridge reports EstablishedEventSubscriptions.
        viewStateRepository.mainWebViewIsReady.value = false
        // Assigned before the handlers are initialised, so any handler that reads mainBridge
        // during init sees the new bridge.
        mainBridge = bridge
        initCount.incrementAndGet()
        // Handlers are initialised in list order with the same bridge that was just stored.
        eventHandlers.forEach { handler ->
            handler.init(bridge)
        }
    }
}
