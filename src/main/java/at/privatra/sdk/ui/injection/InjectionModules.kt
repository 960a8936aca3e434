package at.privatra.sdk.ui.injection

import android.app.Application
import android.content.Context
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.notification.NotificationRepositoryImpl
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.provider.ProviderRepositoryImpl
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.business.settings.SettingsRepositoryImpl
import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider
import at.privatra.sdk.ui.features.loader.BCUiLoadingFragment
import at.privatra.sdk.ui.features.privatra.BCUiPrivatraViewModel
import at.privatra.sdk.ui.features.provider.BCUiCardProvider
import at.privatra.sdk.ui.features.provider.BCUiCardProviderImpl
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProvider
import at.privatra.sdk.ui.features.provider.BCUiSettingsProviderImpl
import at.privatra.sdk.ui.presentation.viewservices.lifecycle.LifecycleObserver
import at.privatra.sdk.ui.presentation.viewservices.lifecycle.LifecycleObserverImpl
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.message.MessageServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.statusbar.StatusBarColorManager
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The older UI's definitions, loaded into the SDK's Koin (the one its KoinComponent reads) on the
 * first [init]; the token manager comes from the SDK's modules.
 */
object InjectionModules {

    private var loaded = false

    internal val module = module {
        single<NotificationRepository> { NotificationRepositoryImpl(get()) }
        single<SettingsRepository> { SettingsRepositoryImpl(get(), get()) }
        single<ProviderRepository> { ProviderRepositoryImpl() }
        single<LifecycleObserver> { LifecycleObserverImpl() }
        single<BCUiLoadingViewProvider> {
            object : BCUiLoadingViewProvider {
                override fun getLoadingView(style: BCUiLoadingIndicatorStyle): Fragment = BCUiLoadingFragment.createInstance(style)
            }
        }
        factory<BCUiCardProvider> { BCUiCardProviderImpl(get()) }
        factory<BCUiSettingsProvider> { BCUiSettingsProviderImpl(get(), get(), get(), get(), get(), get(), get()) }
        factory<MessageService> { (fragment: Fragment) -> MessageServiceImpl(fragment) }
        factory<PermissionService> { (fragment: Fragment) -> PermissionServiceImpl(fragment) }
        single<ProgressService> { ProgressServiceImpl(get()) }
        factory { (fragment: Fragment) -> StatusBarColorManager(fragment.requireActivity()) }
        viewModel { BCUiPrivatraViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    }

    @Synchronized
    fun init(context: Context) {
        if (loaded) return
        KoinContext.init(context.applicationContext as Application)
        KoinContext.getKoin().loadModules(listOf(module))
        loaded = true
    }
}
