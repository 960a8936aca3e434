/*
 * Bootstraps the UI SDK and then routes host-app settings into shared, dependency-injected stores.
 * createInstance builds the object and runs initialize, which registers the Koin modules and
 * starts the token manager and Bluetooth manager for the configured environment. It then stores
 * the config, sets up locale handling, installs a default loading view and, when needed, forces
 * light mode. The override setters run after that and only write into ProviderRepository,
 * UserRepository or the stored config. They depend on initialize having registered the modules
 * those lazily injected repositories come from.
 */
package at.privatra.sdk.ui.business

import android.app.Application

import androidx.appcompat.app.AppCompatDelegate

import at.privatra.sdk.bluetooth.BCBluetoothManager
import at.privatra.sdk.token.BCCustomLegalProvider
import at.privatra.sdk.token.injection.BCTokenDependencyProvider
import at.privatra.sdk.ui.business.models.toBluetoothEnvironment
import at.privatra.sdk.bluecodesdk.public_.models.toTokenEnvironment
import at.privatra.sdk.bluecodesdk.public_.models.BCUiPinHandlingMode
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.ui.features.provider.BCUiBluetoothProvider
import at.privatra.sdk.ui.features.provider.BCUiCameraProvider
import at.privatra.sdk.ui.features.provider.BCUiCardProvider
import at.privatra.sdk.ui.features.provider.BCUiContextProvider
import at.privatra.sdk.ui.features.provider.BCUiCustomImageProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider
import at.privatra.sdk.ui.features.provider.BCUiCustomOnboardingProvider
import at.privatra.sdk.ui.features.provider.BCUiCustomTextProvider
import at.privatra.sdk.ui.features.provider.BCUiExtendedCustomTextProvider
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProvider
import at.privatra.sdk.ui.features.provider.BCUiLocationProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.locale.LocaleProvider

import org.koin.core.component.inject

internal class BCUiSdkImpl : BCUiSdk(), KoinComponent {

    companion object {
        /**
         * Each call creates a new instance and runs the whole initialize sequence on it, so the
         * returned object is ready for the setters.
         */
        fun createInstance(context: Application, config: BCUiConfig, customLegalProvider: BCCustomLegalProvider?): BCUiSdk {
            return BCUiSdkImpl().apply {
                initialize(context, config, customLegalProvider)
            }
        }
    }

    /**
     * These use Koin's lazy inject, so nothing is looked up until first read; that first read must
     * come after InjectionModules.init in initialize.
     */
    private val settingsRepository: SettingsRepository by inject()
    private val userRepository: UserRepository by inject()
    private val providerRepository: ProviderRepository by inject()
    /**
     * This is the loading view registered in the Koin modules. initialize hands it to
     * setLoadingViewProvider so ProviderRepository has one before the host supplies its own; a
     * later host call replaces it.
     */
    private val loadingViewProvider: BCUiLoadingViewProvider by inject()

    fun initialize(
        context: Application,
        config: BCUiConfig,
        customLegalProvider: BCCustomLegalProvider?,
    ) {
        val environment = config.sdkEnvironment
        // The Koin modules come first: the token manager is the SDK's Koin single, and reading
        // settingsRepository below resolves its lazy injection.
        InjectionModules.init(context)
        // apply returns the token manager itself, so setCustomLegalProvider acts on the instance
        // that was just initialised. A null customLegalProvider is passed through as is, together
        // with the host from config.
        BCTokenDependencyProvider.tokenManager.apply {
            init(context = context, environment = environment.toTokenEnvironment(), callback = InitializeSdkCallback())
        }.setCustomLegalProvider(customLegalProvider, config.sdkHost)
        // Bluetooth gets the same configured environment, mapped to its own type, so the token and
        // Bluetooth layers start against matching environments.
        BCBluetoothManager.Instance.init(
            context,
            environment.toBluetoothEnvironment()
        )

        // This stored object is what setSdkHost and setUrlScheme change later: they write into its
        // fields rather than replacing it.
        settingsRepository.config = config
        LocaleProvider.initialize(context)

        setLoadingViewProvider(loadingViewProvider)
        // When the app supports dark mode, the process-wide default night mode is left as it was;
        // otherwise it is pinned to light for every AppCompat activity.
        if (!config.appSupportsDarkMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    /**
     * Each provider setter overwrites the previous value in ProviderRepository, so the last call
     * wins.
     */
    override fun setBluetoothProvider(bluetoothProvider: BCUiBluetoothProvider) {
        providerRepository.bluetoothProvider = bluetoothProvider
    }

    override fun setCameraProvider(cameraProvider: BCUiCameraProvider) {
        providerRepository.cameraProvider = cameraProvider
    }

    override fun setCardProvider(cardProvider: BCUiCardProvider) {
        providerRepository.cardProvider = cardProvider
    }

    override fun setContextProvider(contextProvider: BCUiContextProvider) {
        providerRepository.contextProvider = contextProvider
    }

    override fun setCustomImageProvider(customImageProvider: BCUiCustomImageProvider) {
        providerRepository.customImageProvider = customImageProvider
    }

    override fun setCustomLayoutProvider(customLayoutProvider: BCUiCustomLayoutProvider) {
        providerRepository.customLayoutProvider = customLayoutProvider
    }

    override fun setCustomOnboardingProvider(customOnboardingProvider: BCUiCustomOnboardingProvider) {
        providerRepository.customOnboardingProvider = customOnboardingProvider
    }

    override fun setCustomTextProvider(customTextProvider: BCUiCustomTextProvider) {
        providerRepository.customTextProvider = customTextProvider
    }

    override fun setExtendedCustomTextProvider(extendedCustomTextProvider: BCUiExtendedCustomTextProvider) {
        providerRepository.extendedCustomTextProvider = extendedCustomTextProvider
    }

    override fun setLoadingViewProvider(loadingViewProvider: BCUiLoadingViewProvider) {
        providerRepository.loadingViewProvider = loadingViewProvider
    }

    override fun setLocationProvider(locationProvider: BCUiLocationProvider) {
        providerRepository.locationProvider = locationProvider
    }

    /**
     * User-level preferences go to UserRepository instead of ProviderRepository, again overwriting
     * any earlier value.
     */
    override fun setPinHandlingMode(pinHandlingMode: BCUiPinHandlingMode) {
        userRepository.pinHandlingMode = pinHandlingMode
    }

    override fun setPlaySound(canPlaySound: Boolean) {
        userRepository.canPlaySound = canPlaySound
    }

    /**
     * This changes only the config stored during initialize; nothing here passes the new host to
     * the token manager.
     */
    override fun setSdkHost(sdkHost: String) {
        settingsRepository.config.sdkHost = sdkHost
    }

    override fun setSettingsProvider(settingsProvider: BCUiSettingsProvider) {
        providerRepository.settingsProvider = settingsProvider
    }

    /**
     * A null scheme is stored as null, replacing any earlier value.
     */
    override fun setUrlScheme(urlScheme: String?) {
        settingsRepository.config.urlScheme = urlScheme
    }

    override fun setUseBiometrics(useBiometrics: Boolean) {
        userRepository.useBiometrics = useBiometrics
    }

    override fun setVibrate(canVibrate: Boolean) {
        userRepository.canVibrate = canVibrate
    }
}
