package at.privatra.sdk.ui.injection

import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.notification.NotificationRepositoryImpl
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.provider.ProviderRepositoryImpl
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.business.settings.SettingsRepositoryImpl
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetViewModel
import at.privatra.sdk.ui.features.legal.BCUiLegalViewModel
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewViewModel
import at.privatra.sdk.ui.presentation.viewservices.device.DeviceService
import at.privatra.sdk.ui.presentation.viewservices.device.DeviceServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.statusbar.StatusBarColorManager
import org.koin.androidx.viewmodel.dsl.viewModelOf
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
        single<DeviceService> { DeviceServiceImpl(get()) }
        single<ProgressService> { ProgressServiceImpl(get()) }
        factory { (fragment: Fragment) -> StatusBarColorManager(fragment.requireActivity()) }
        viewModelOf(::BCUiVasWebViewViewModel)
        viewModelOf(::BottomSheetViewModel)
        viewModelOf(::BCUiLegalViewModel)
    }

    @Synchronized
    fun init(context: Context) {
        if (loaded) return
        KoinContext.init(context.applicationContext as Application)
        KoinContext.getKoin().loadModules(listOf(module))
        loaded = true
    }
}
