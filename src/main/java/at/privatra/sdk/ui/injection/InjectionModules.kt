package at.privatra.sdk.ui.injection

import android.app.Application
import android.content.Context
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.card.CardRepositoryImpl
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.notification.NotificationRepositoryImpl
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.provider.ProviderRepositoryImpl
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.business.settings.SettingsRepositoryImpl
import at.privatra.sdk.ui.presentation.viewservices.notification.NotificationService
import at.privatra.sdk.ui.presentation.viewservices.notification.NotificationServiceImpl
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialViewModel
import at.privatra.sdk.ui.features.tutorial.page.TutorialPageViewModel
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
        single<NotificationService> { NotificationServiceImpl() }
        single<CardRepository> { CardRepositoryImpl(get(), get(), get(), get(), get(), get(), get()) }
        viewModel { BCUiTutorialViewModel(get(), get()) }
        viewModel { TutorialPageViewModel() }
    }

    @Synchronized
    fun init(context: Context) {
        if (loaded) return
        KoinContext.init(context.applicationContext as Application)
        KoinContext.getKoin().loadModules(listOf(module))
        loaded = true
    }
}
