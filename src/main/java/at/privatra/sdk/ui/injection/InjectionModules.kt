/*
 * Declares the older UI's Koin definitions in a single module and loads them into the SDK's shared
 * Koin container once per process. Screens call init in onCreate before their inject or viewModel
 * delegates are read; init starts the container from the application context and adds the module,
 * and the loaded flag makes repeat calls do nothing. The definitions are singletons for
 * repositories and long-lived services, factories that take the hosting fragment as a parameter,
 * and view models tied to their owner's lifecycle.
 */
package at.privatra.sdk.ui.injection

import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.card.CardRepositoryImpl
import at.privatra.sdk.bluetooth.BCBluetoothManager
import at.privatra.sdk.ui.business.bluebuy.BlueBuyRepository
import at.privatra.sdk.ui.business.bluebuy.BlueBuyRepositoryImpl
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.notification.NotificationRepositoryImpl
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.pin.PinRepositoryImpl
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.provider.ProviderRepositoryImpl
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.business.settings.SettingsRepositoryImpl
import at.privatra.sdk.ui.presentation.viewservices.notification.NotificationService
import at.privatra.sdk.ui.presentation.viewservices.notification.NotificationServiceImpl
import at.privatra.sdk.ui.features.card.BCUiCardViewModel
import at.privatra.sdk.ui.features.card.cardcell.CardCellViewModel
import at.privatra.sdk.ui.features.card.cardcontainer.CardContainerViewModel
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressServiceImpl
import org.koin.android.ext.koin.androidApplication
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewModel
import at.privatra.sdk.ui.features.pin.BCUiPinViewModel
import at.privatra.sdk.ui.presentation.viewservices.lifecycle.LifecycleObserver
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.message.MessageServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.onboarding.OnboardingService
import at.privatra.sdk.ui.presentation.viewservices.onboarding.OnboardingServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.pin.PinService
import at.privatra.sdk.ui.presentation.viewservices.pin.PinServiceImpl
import org.koin.androidx.viewmodel.dsl.viewModel
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetViewModel
import at.privatra.sdk.ui.features.legal.BCUiLegalViewModel
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewViewModel
import at.privatra.sdk.ui.presentation.viewservices.device.DeviceService
import at.privatra.sdk.ui.presentation.viewservices.device.DeviceServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.location.LocationService
import at.privatra.sdk.ui.presentation.viewservices.location.LocationServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.statusbar.StatusBarColorManager
import org.koin.androidx.viewmodel.dsl.viewModelOf
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewModel
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialViewModel
import at.privatra.sdk.ui.features.tutorial.page.TutorialPageViewModel
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider
import at.privatra.sdk.ui.features.loader.BCUiLoadingFragment
import at.privatra.sdk.ui.features.privatra.BCUiPrivatraViewModel
import at.privatra.sdk.ui.features.provider.BCUiCardProvider
import at.privatra.sdk.ui.features.provider.BCUiCardProviderImpl
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProvider
import at.privatra.sdk.ui.features.provider.BCUiSettingsProviderImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationServiceImpl
import at.privatra.sdk.ui.features.bluebuy.product.ChooseProductViewModel
import at.privatra.sdk.ui.features.dialog.BCUiDialogViewModel
import at.privatra.sdk.ui.features.genericchooser.GenericChooserViewModel
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewModel
import at.privatra.sdk.ui.features.webview.BCUiWebViewViewModel
import org.koin.dsl.module

/**
 * The older UI's definitions, loaded into the SDK's Koin (the one its KoinComponent reads) on the
 * first [init]; the token manager comes from the SDK's modules.
 */
object InjectionModules {

    /**
     * Set only after loading succeeds, so if KoinContext.init or loadModules throws, it stays
     * false and the next init tries again.
     */
    private var loaded = false

    /**
     * Koin resolves each get() by type from this module or the SDK's modules; a type with no
     * definition fails when it is first resolved, not when the module loads.
     */
    internal val module = module {
        // single: one instance, created on first lookup and shared by every screen.
        single<NotificationRepository> { NotificationRepositoryImpl(get()) }
        single<SettingsRepository> { SettingsRepositoryImpl(get(), get()) }
        single<ProviderRepository> { ProviderRepositoryImpl() }
        single<NotificationService> { NotificationServiceImpl() }
        // Seven dependencies, all resolved by type; a new constructor parameter needs one more
        // get() here.
        single<CardRepository> { CardRepositoryImpl(get(), get(), get(), get(), get(), get(), get()) }
        single<ProgressService> { ProgressServiceImpl(get()) }
        viewModel { BCUiCardViewModel(get()) }
        viewModel { CardCellViewModel(androidApplication(), get(), get()) }
        viewModel { CardContainerViewModel(get(), get()) }
        single { LifecycleObserver() }
        single<PinRepository> { PinRepositoryImpl(get(), get(), get(), get(), get()) }
        single<PinService> { PinServiceImpl(get(), get(), get(), get(), get()) }
        single<OnboardingService> { OnboardingServiceImpl(get(), get(), get(), get(), get()) }
        // The Bluetooth manager comes from its own singleton holder, not from Koin.
        single<BlueBuyRepository> { BlueBuyRepositoryImpl(BCBluetoothManager.Instance.get(), get(), get(), get()) }
        viewModel { BCUiPinViewModel(get(), get(), get(), get(), get(), get()) }
        viewModel { BCUiBluebuyViewModel(get(), get(), get(), get(), get()) }
        // These factories take a Fragment, so callers must pass it through parametersOf, as the
        // welcome screen does for NavigationService; each lookup builds a new instance.
        factory<MessageService> { (fragment: Fragment) -> MessageServiceImpl(fragment) }
        factory<PermissionService> { (fragment: Fragment) -> PermissionServiceImpl(fragment) }
        single<DeviceService> { DeviceServiceImpl(get()) }
        single<LocationService> { LocationServiceImpl(androidApplication()) }
        // requireActivity throws when the fragment is not attached, so this must be resolved while
        // it is attached.
        factory { (fragment: Fragment) -> StatusBarColorManager(fragment.requireActivity()) }
        // viewModelOf matches the constructor parameters by type, so there is no get() list to
        // keep in step.
        viewModelOf(::BCUiVasWebViewViewModel)
        viewModelOf(::BottomSheetViewModel)
        viewModelOf(::BCUiLegalViewModel)
        viewModel { BCUiTutorialViewModel(get(), get()) }
        viewModel { TutorialPageViewModel() }
        viewModel { BCUiPaymentViewModel(androidApplication(), get(), get(), get(), get(), get(), get()) }
        // The provider itself is shared, while each getLoadingView call returns a new loading
        // fragment.
        single<BCUiLoadingViewProvider> {
            object : BCUiLoadingViewProvider {
                override fun getLoadingView(style: BCUiLoadingIndicatorStyle): Fragment = BCUiLoadingFragment.createInstance(style)
            }
        }
        // factory, so each lookup wraps the shared card repository in a new provider.
        factory<BCUiCardProvider> { BCUiCardProviderImpl(get()) }
        factory<BCUiSettingsProvider> { BCUiSettingsProviderImpl(get(), get(), get(), get(), get(), get(), get()) }
        factory<NavigationService> { (fragment: Fragment) -> NavigationServiceImpl(fragment, get(), get()) }
        viewModel { BCUiPrivatraViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
        viewModelOf(::BCUiDialogViewModel)
        viewModelOf(::BCUiWebViewViewModel)
        viewModelOf(::BCUiSettingsViewModel)
        viewModelOf(::GenericChooserViewModel)
        viewModelOf(::ChooseProductViewModel)
    }

    /**
     * Synchronized, so two screens that initialise at the same moment cannot both see loaded as
     * false and load the module twice.
     */
    @Synchronized
    fun init(context: Context) {
        if (loaded) return
        // The cast throws ClassCastException if the application context is not an Application.
        KoinContext.init(context.applicationContext as Application)
        KoinContext.getKoin().loadModules(listOf(module))
        loaded = true
    }
}
