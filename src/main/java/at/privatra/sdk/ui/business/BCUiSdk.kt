/*
 * Gives the host app static calls for the UI SDK. Each companion function forwards to whatever
 * BCUiSdk is in Instance at that moment. initialize swaps that for the instance
 * BCUiSdkImpl.createInstance builds from the Application, the config and the optional legal
 * provider. The abstract setters are the full set an implementation supports, while the companion
 * exposes only six of them.
 */
package at.privatra.sdk.ui.business

import android.app.Application
import at.privatra.sdk.bluecodesdk.public_.models.BCUiPinHandlingMode
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider
import at.privatra.sdk.token.BCCustomLegalProvider
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.features.provider.BCUiBluetoothProvider
import at.privatra.sdk.ui.features.provider.BCUiCameraProvider
import at.privatra.sdk.ui.features.provider.BCUiCardProvider
import at.privatra.sdk.ui.features.provider.BCUiContextProvider
import at.privatra.sdk.ui.features.provider.BCUiCustomImageProvider
import at.privatra.sdk.ui.features.provider.BCUiCustomOnboardingProvider
import at.privatra.sdk.ui.features.provider.BCUiCustomTextProvider
import at.privatra.sdk.ui.features.provider.BCUiExtendedCustomTextProvider
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProvider
import at.privatra.sdk.ui.features.provider.BCUiLocationProvider

/**
 * The older UI's SDK facade: the companion hands each call to [Instance], which [initialize]
 * replaces with an initialized one. Before that the setters still reach the provider repository
 * once the older UI's Koin module is loaded.
 */
abstract class BCUiSdk {
    companion object {
        /**
         * Starts as an uninitialized BCUiSdkImpl created when the companion loads, so forwarding
         * calls never meet a missing instance.
         */
        internal var Instance: BCUiSdk = BCUiSdkImpl()

        fun initialize(context: Application, config: BCUiConfig, customLegalProvider: BCCustomLegalProvider? = null) {
            // Each call builds a new instance and replaces the previous one; calls made earlier
            // went to the object now replaced.
            Instance = BCUiSdkImpl.createInstance(context, config, customLegalProvider)
        }

        /**
         * Instance is read at call time, so a call before initialize reaches the default object,
         * while the same call afterwards reaches the initialized one.
         */
        fun setBluetoothProvider(bluetoothProvider: BCUiBluetoothProvider) = Instance.setBluetoothProvider(bluetoothProvider)

        fun setCameraProvider(cameraProvider: BCUiCameraProvider) = Instance.setCameraProvider(cameraProvider)

        fun setCardProvider(cardProvider: BCUiCardProvider) = Instance.setCardProvider(cardProvider)

        fun setContextProvider(contextProvider: BCUiContextProvider) = Instance.setContextProvider(contextProvider)

        fun setLocationProvider(locationProvider: BCUiLocationProvider) = Instance.setLocationProvider(locationProvider)

        fun setSettingsProvider(settingsProvider: BCUiSettingsProvider) = Instance.setSettingsProvider(settingsProvider)
    }

    /**
     * Only bluetooth, camera, card, context, location and settings are forwarded by the companion;
     * the other setters are reached through an instance.
     */
    abstract fun setBluetoothProvider(bluetoothProvider: BCUiBluetoothProvider)
    abstract fun setCameraProvider(cameraProvider: BCUiCameraProvider)
    abstract fun setCardProvider(cardProvider: BCUiCardProvider)
    abstract fun setContextProvider(contextProvider: BCUiContextProvider)
    abstract fun setCustomImageProvider(customImageProvider: BCUiCustomImageProvider)
    abstract fun setCustomLayoutProvider(customLayoutProvider: BCUiCustomLayoutProvider)
    abstract fun setCustomOnboardingProvider(customOnboardingProvider: BCUiCustomOnboardingProvider)
    abstract fun setCustomTextProvider(customTextProvider: BCUiCustomTextProvider)
    abstract fun setExtendedCustomTextProvider(extendedCustomTextProvider: BCUiExtendedCustomTextProvider)
    abstract fun setLoadingViewProvider(loadingViewProvider: BCUiLoadingViewProvider)
    abstract fun setLocationProvider(locationProvider: BCUiLocationProvider)
    abstract fun setPinHandlingMode(pinHandlingMode: BCUiPinHandlingMode)
    abstract fun setPlaySound(canPlaySound: Boolean)
    abstract fun setSdkHost(sdkHost: String)
    abstract fun setSettingsProvider(settingsProvider: BCUiSettingsProvider)
    /**
     * The only setter here that accepts null.
     */
    abstract fun setUrlScheme(urlScheme: String?)
    abstract fun setUseBiometrics(useBiometrics: Boolean)
    abstract fun setVibrate(canVibrate: Boolean)
}
