/*
 * Wires the SDK's dependency graph for Koin as three lazily built modules plus the token SDK
 * module, all returned together by getModules for startup. Repositories, use cases, app-wide
 * observers and two shared coroutine scopes are singletons; view services are factories that take
 * the hosting Fragment or Activity as a runtime parameter. View models are built through the Koin
 * view-model DSL. Definition lambdas call get() only when an instance is first requested, so most
 * dependencies are built on demand. Many services reach for the CoroutineScope singles by the IO
 * and MAIN qualifiers.
 */
package at.privatra.sdk.bluecodesdk.injection

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.business.bottomsheet.BottomSheetRepository
import at.privatra.sdk.bluecodesdk.business.bottomsheet.BottomSheetRepositoryImpl
import at.privatra.sdk.bluecodesdk.business.notification.NotificationRepository
import at.privatra.sdk.bluecodesdk.business.notification.NotificationRepositoryImpl
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepositoryImpl
import at.privatra.sdk.bluecodesdk.business.renderer.RendererRepository
import at.privatra.sdk.bluecodesdk.business.renderer.RendererRepositoryImpl
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepositoryImpl
import at.privatra.sdk.bluecodesdk.business.token.BCPaymentHandler
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.token.WebRepository
import at.privatra.sdk.bluecodesdk.business.token.WebRepositoryImpl
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepositoryImpl
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepositoryImpl
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.features.privatra.BCUiPrivatraViewModel
import at.privatra.sdk.bluecodesdk.features.bottomsheet.BottomSheetViewModel
import at.privatra.sdk.bluecodesdk.features.dialog.BCUiDialogViewModel
import at.privatra.sdk.bluecodesdk.features.main.MainViewModel
import at.privatra.sdk.bluecodesdk.features.scan.BCUiScanViewModel
import at.privatra.sdk.bluecodesdk.features.webview.alipay.AlipayWebViewViewModel
import at.privatra.sdk.bluecodesdk.features.webview.onboarding.OnboardingWebViewViewModel
import at.privatra.sdk.bluecodesdk.features.webview.rust.RustWebViewViewModel
import at.privatra.sdk.bluecodesdk.features.webview.vas.VasWebViewViewModel
import at.privatra.sdk.bluecodesdk.presentation.viewservices.brightness.ScreenBrightnessService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.device.DeviceService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.device.DeviceServiceImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce.AppLifecycleObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce.ViewLifecycleObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.locale.LocaleProvider
import at.privatra.sdk.bluecodesdk.presentation.viewservices.location.LocationService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.location.LocationServiceImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationServiceImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.network.AppNetworkObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.notification.NotificationService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.notification.NotificationServiceImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionServiceImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.review.ReviewService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.review.ReviewServiceImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.secure.ScreenProtectionService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.statusbar.StatusBarColorManager
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.EnterPinUseCase
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.LockUseCase
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.SetupPinUseCase
import at.privatra.sdk.token.injection.BCTokenInjectionModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module

object InjectionModules {

    /**
     * Qualifier names for the two CoroutineScope singletons; every get(named(IO)) or
     * get(named(MAIN)) must match these strings exactly, since an unqualified CoroutineScope
     * request resolves neither.
     */
    const val IO = "IO"
    const val MAIN = "Main"

    /**
     * Built once, when the object is first touched; each module() call produces a fresh Module,
     * and getModules hands back this same list instance on every call.
     */
    private val moduleList: List<Module> = listOf(
        serviceModule(),
        repositoryModule(),
        viewModelModule(),
        BCTokenInjectionModule.tokenSdkModule,
    )

    fun getModules(): List<Module> {
        return moduleList
    }

    /**
     * With createdAtStart = false, the singles in this module are instantiated on first request
     * instead of eagerly when Koin starts, so a faulty definition only surfaces when something
     * asks for it.
     */
    private fun repositoryModule() = module(createdAtStart = false) {
        registerRepositories(this)
    }

    private fun serviceModule() = module(createdAtStart = false) {
        registerServices(this)
    }

    private fun viewModelModule() = module(createdAtStart = false) {
        registerViewModels(this)
    }

    /* ************************************************************************* *
     * Providers
     * ************************************************************************* */

    private fun Scope.provideSharedPreferences(): SharedPreferences = androidContext().getSharedPreferences("at.privatra.sdk.ui.BCUiSharedPreferences", Context.MODE_PRIVATE)

    /**
     * Registered as a single, so the whole SDK shares one renderer repository bound to the
     * main-thread scope.
     */
    private fun Scope.provideRendererRepository(): RendererRepository = RendererRepositoryImpl(
        mainCoroutineScope = get(named(MAIN)),
    )

    /**
     * Receives both scopes: IO for background work and MAIN for anything that must touch the UI
     * thread.
     */
    private fun Scope.provideUiStateRepository(): UiStateRepository = UiStateRepositoryImpl(
        appLifecycleObserver = get(),
        coroutineScope = get(named(IO)),
        mainCoroutineScope = get(named(MAIN)),
    )

    private fun Scope.provideBCPaymentHandler(): BCPaymentHandler = BCPaymentHandler(
        tokenManager = get(),
        mainCoroutineScope = get(named(MAIN)),
    )

    /**
     * Resolving this single transitively builds the user, provider, settings, renderer, UI-state
     * and payment-handler singles plus the location service, if they do not exist yet.
     */
    private fun Scope.provideBCWrapper(): BCWrapper = BCWrapper(
        tokenManager = get(),
        userRepository = get(),
        providerRepository = get(),
        settingsRepository = get(),
        rendererRepository = get(),
        context = androidContext(),
        mainCoroutineScope = get(named(MAIN)),
        locationService = get(),
        uiStateRepository = get(),
        paymentHandler = get(),
    )

    /**
     * The widest consumer in the graph: its first resolution pulls in BCWrapper, both scopes, both
     * observers, the pin use cases and the notification, device and web dependencies. Adding a
     * constructor parameter means adding a matching get() here.
     */
    private fun Scope.provideBridgeEventHandler(): BridgeEventHandler = BridgeEventHandler(
        bcWrapper = get(),
        userRepository = get(),
        settingsRepository = get(),
        rendererRepository = get(),
        uiStateRepository = get(),
        providerRepository = get(),
        notificationService = get(),
        notificationRepository = get(),
        viewStateRepository = get(),
        appNetworkObserver = get(),
        appLifecycleObserver = get(),
        coroutineScope = get(named(IO)),
        mainCoroutineScope = get(named(MAIN)),
        context = androidContext(),
        setupPinUseCase = get(),
        enterPinUseCase = get(),
        deviceService = get(),
        webRepository = get(),
    )

    /**
     * SupervisorJob lets one failing child coroutine fail alone without cancelling its siblings or
     * the scope. Because this is a single, the scope lives as long as the Koin container does.
     */
    private fun Scope.provideIoScope(): CoroutineScope =
        CoroutineScope(
            SupervisorJob() + Dispatchers.IO
        )

    /**
     * Dispatchers.Main runs work on the Android main looper, so anything launched here may touch
     * views.
     */
    private fun Scope.provideMainScope(): CoroutineScope =
        CoroutineScope(
            SupervisorJob() + Dispatchers.Main
        )

    private fun Scope.provideViewStateRepository(): ViewStateRepository =
        ViewStateRepository(
            coroutineScope = get(named(IO))
        )

    /**
     * Takes Any because Koin parameters are untyped. Only a Fragment is accepted; passing an
     * Activity or anything else throws IllegalArgumentException at resolution time, not at
     * registration.
     */
    private fun Scope.provideNavigationService(activityOrFragmentOrScope: Any): NavigationService {
        return when (activityOrFragmentOrScope) {
            is Fragment -> NavigationServiceImpl(
                currentFragment = activityOrFragmentOrScope,
                bottomSheetRepository = get()
            )

            else -> throw IllegalArgumentException("NavigationService not providable for class ${activityOrFragmentOrScope.javaClass}")
        }
    }

    /**
     * Accepts either host. An Activity is used directly, while a Fragment is mapped to its
     * activity through requireActivity, which throws IllegalStateException if the fragment is not
     * attached yet.
     */
    private fun Scope.provideStatusBarColorManager(activityOrFragmentOrScope: Any): StatusBarColorManager {
        return when (activityOrFragmentOrScope) {
            is FragmentActivity -> StatusBarColorManager(
                activityOrFragmentOrScope,
                settingsRepository = get(),
            )

            is Fragment -> StatusBarColorManager(
                activityOrFragmentOrScope.requireActivity(),
                settingsRepository = get(),
            )

            else -> throw IllegalArgumentException("StatusBarManager not providable for class ${activityOrFragmentOrScope.javaClass}")
        }
    }

    /**
     * Unlike the status bar and screen protection providers, this one accepts only a Fragment; an
     * Activity argument throws.
     */
    private fun Scope.provideScreenBrightnessService(activityOrFragmentOrScope: Any): ScreenBrightnessService {
        return when (activityOrFragmentOrScope) {
            is Fragment -> ScreenBrightnessService(
                activityOrFragmentOrScope,
                settingsRepository = get(),
            )

            else -> throw IllegalArgumentException("ScreenBrightnessService not providable for class ${activityOrFragmentOrScope.javaClass}")
        }
    }

    /**
     * Same host handling as the status bar manager: a FragmentActivity is used directly and a
     * Fragment resolves to its attached activity.
     */
    private fun Scope.provideScreenProtectionService(activityOrFragmentOrScope: Any): ScreenProtectionService {
        return when (activityOrFragmentOrScope) {
            is FragmentActivity -> ScreenProtectionService(
                activityOrFragmentOrScope,
                settingsRepository = get(),
            )

            is Fragment -> ScreenProtectionService(
                activityOrFragmentOrScope.requireActivity(),
                settingsRepository = get(),
            )

            else -> throw IllegalArgumentException("ScreenProtectionService not providable for class ${activityOrFragmentOrScope.javaClass}")
        }
    }

    /**
     * Needs an activity; a Fragment argument is resolved through requireActivity, so it must
     * already be attached.
     */
    private fun Scope.provideLocaleProvider(activityOrFragmentOrScope: Any): LocaleProvider {
        return when (activityOrFragmentOrScope) {
            is FragmentActivity -> LocaleProvider(activityOrFragmentOrScope)

            is Fragment -> LocaleProvider(activityOrFragmentOrScope.requireActivity())

            else -> throw IllegalArgumentException("LocaleProvider not providable for class ${activityOrFragmentOrScope.javaClass}")
        }
    }

    /**
     * Registered as a factory, so every request gets a new observer sharing the single
     * ViewStateRepository.
     */
    private fun Scope.provideViewLifecycleObserver(): ViewLifecycleObserver =
        ViewLifecycleObserver(viewStateRepository = get())

    private fun Scope.providePermissionService(activityOrFragmentOrScope: Any): PermissionService {
        // The safe cast yields null for any non-Fragment argument, such as an Activity, so this
        // provider never throws on its parameter. PermissionServiceImpl then receives a null
        // fragment.
        val fragment = activityOrFragmentOrScope as? Fragment
        return PermissionServiceImpl(
            fragment = fragment,
            userRepository = get(),
            settingsRepository = get(),
        )
    }

    /**
     * Uses the application context from androidContext() and the IO scope. It is registered as a
     * single, so it is shared across screens rather than tied to one host.
     */
    private fun Scope.provideLocationService(): LocationService {
        return LocationServiceImpl(
            context = this.androidContext(),
            coroutineScope = get(named(IO)),
            appLifecycleObserver = get()
        )
    }

    /**
     * context is resolved by type from the container instead of through androidContext(), unlike
     * the other providers here.
     */
    private fun Scope.provideBCUiPrivatraViewModel(): BCUiPrivatraViewModel {
        return BCUiPrivatraViewModel(
            context = get(),
            tokenManager = get(),
            coroutineScope = get(named(IO)),
            uiStateRepository = get(),
            providerRepository = get(),
            viewStateRepository = get(),
        )
    }

    /**
     * openedFromMainVas comes from the caller's parameters, so whoever requests this view model
     * must pass a Boolean; without one, resolution fails. Every other argument is a container
     * lookup.
     */
    private fun Scope.provideVasWebViewViewModel(parameters: ParametersHolder): VasWebViewViewModel {
        return VasWebViewViewModel(
            application = get(),
            settingsRepository = get(),
            uiStateRepository = get(),
            providerRepository = get(),
            deviceService = get(),
            bridgeEventHandler = get(),
            bcWrapper = get(),
            reviewService = get(),
            networkObserver = get(),
            openedFromMainVas = parameters.get<Boolean>(),
            notificationRepository = get(),
        )
    }

    /* ************************************************************************* *
     * Services
     * ************************************************************************* */

    private fun registerServices(module: Module) {
        // The destructured lambda parameter means callers must request this with
        // parametersOf(host). As a factory, each request builds a new instance bound to that host
        // instead of caching one that outlives it.
        module.factory { (activityOrFragmentOrScope: Any) -> provideNavigationService(activityOrFragmentOrScope) }
        module.factory { (activityOrFragmentOrScope: Any) -> provideStatusBarColorManager(activityOrFragmentOrScope) }
        module.factory { (activityOrFragmentOrScope: Any) -> provideScreenProtectionService(activityOrFragmentOrScope) }
        module.factory { (activityOrFragmentOrScope: Any) -> provideLocaleProvider(activityOrFragmentOrScope) }
        // Takes no host parameter, unlike the neighbouring view-service factories.
        module.factory { provideViewLifecycleObserver() }
        module.factory { (activityOrFragmentOrScope: Any) -> providePermissionService(activityOrFragmentOrScope) }
        // The only view service held as a single; it takes no host parameter.
        module.single { provideLocationService() }
        // singleOf resolves constructor arguments by type. The bind lets consumers ask for the
        // NotificationService interface as well as the implementation class.
        module.singleOf(::NotificationServiceImpl) bind NotificationService::class
        module.singleOf(::DeviceServiceImpl) bind DeviceService::class
        module.singleOf(::ReviewServiceImpl) bind ReviewService::class
        // Without a bind, these observers are resolvable only by their concrete class, which is
        // how the providers above request them.
        module.singleOf(::AppLifecycleObserver)
        module.singleOf(::AppNetworkObserver)
        // Requires a Fragment host; see provideScreenBrightnessService for what happens with other
        // arguments.
        module.factory { (activityOrFragmentOrScope: Any) -> provideScreenBrightnessService(activityOrFragmentOrScope) }
    }

    /* ************************************************************************* *
     * ViewModels
     * ************************************************************************* */

    private fun registerViewModels(module: Module) {
        // Built through a custom provider rather than viewModelOf so that the IO-qualified scope
        // can be injected. A constructor-based definition would look up CoroutineScope by type
        // alone and match neither qualified single.
        module.viewModel { provideBCUiPrivatraViewModel() }
        // viewModelOf resolves each constructor parameter by type from the container, so any
        // qualified dependency (such as the named scopes) cannot be injected this way.
        module.viewModelOf(::MainViewModel)
        module.viewModelOf(::BottomSheetViewModel)
        module.viewModelOf(::OnboardingWebViewViewModel)
        module.viewModelOf(::RustWebViewViewModel)
        // Forwards the caller's parameters so the Boolean flag reaches provideVasWebViewViewModel.
        module.viewModel { parameters -> provideVasWebViewViewModel(parameters) }
        module.viewModelOf(::AlipayWebViewViewModel)
        module.viewModelOf(::BCUiScanViewModel)
        module.viewModelOf(::BCUiDialogViewModel)
    }

    /* ************************************************************************* *
     * Repositories
     * ************************************************************************* */

    private fun registerRepositories(module: Module) {
        // One SharedPreferences file in private mode, shared by everything that injects
        // SharedPreferences by type.
        module.single { provideSharedPreferences() }
        module.singleOf(::ProviderRepositoryImpl) bind ProviderRepository::class
        module.singleOf(::SettingsRepositoryImpl) bind SettingsRepository::class
        // Uses a provider function because the MAIN-qualified scope cannot be supplied by
        // singleOf's by-type resolution.
        module.single { provideRendererRepository() }
        module.single { provideUiStateRepository() }
        module.singleOf(::UserRepositoryImpl) bind UserRepository::class
        module.singleOf(::WebRepositoryImpl) bind WebRepository::class
        module.singleOf(::NotificationRepositoryImpl) bind NotificationRepository::class
        // Payment handler and wrapper are singles, so BCWrapper, BridgeEventHandler and
        // VasWebViewViewModel all share the same instances.
        module.single { provideBCPaymentHandler() }
        module.single { provideBCWrapper() }
        module.single { provideBridgeEventHandler() }
        // Constructor-injected by type; the pin use cases are singles so BridgeEventHandler and
        // any other consumer share one instance each.
        module.singleOf(::SetupPinUseCase)
        module.singleOf(::EnterPinUseCase)
        module.singleOf(::LockUseCase)

        // The qualifier is the only thing distinguishing these two CoroutineScope singles; an
        // unqualified CoroutineScope request matches neither.
        module.single<CoroutineScope>(named(IO)) { provideIoScope() }

        module.single<CoroutineScope>(named(MAIN)) { provideMainScope() }

        // Bound to its interface, which is how provideNavigationService requests it.
        module.singleOf(::BottomSheetRepositoryImpl) bind BottomSheetRepository::class

        // Single, so ViewLifecycleObserver factories and view models observe one shared view state
        // on the IO scope.
        module.single { provideViewStateRepository() }
    }
}
