/*
 * Backs each provider slot with one private field. A setter overwrites the field and the getter
 * returns it unchanged, with no checks, copies or defaults. Slots are independent, so setting one
 * provider never touches another. The class never calls any provider; it only stores and hands out
 * references. A slot never set reads back as null, and setting null empties it again.
 */
package at.privatra.sdk.ui.business.provider;

import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider;
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider;
import at.privatra.sdk.ui.features.provider.BCUiBluetoothProvider;
import at.privatra.sdk.ui.features.provider.BCUiCameraProvider;
import at.privatra.sdk.ui.features.provider.BCUiCardProvider;
import at.privatra.sdk.ui.features.provider.BCUiContextProvider;
import at.privatra.sdk.ui.features.provider.BCUiCustomImageProvider;
import at.privatra.sdk.ui.features.provider.BCUiCustomOnboardingProvider;
import at.privatra.sdk.ui.features.provider.BCUiCustomTextProvider;
import at.privatra.sdk.ui.features.provider.BCUiExtendedCustomTextProvider;
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProvider;
import at.privatra.sdk.ui.features.provider.BCUiLocationProvider;

/**
 * Holds the providers set through the older UI's SDK facade.
 */
public class ProviderRepositoryImpl implements ProviderRepository {

    /**
     * Java starts every reference field at null, so each slot is empty until its setter runs.
     */
    private BCUiBluetoothProvider bluetoothProvider;
    private BCUiCameraProvider cameraProvider;
    private BCUiCardProvider cardProvider;
    private BCUiContextProvider contextProvider;
    private BCUiCustomImageProvider customImageProvider;
    /**
     * Typed by the public layout provider interface, like settingsProvider below.
     */
    private BCUiCustomLayoutProvider customLayoutProvider;
    private BCUiCustomOnboardingProvider customOnboardingProvider;
    private BCUiCustomTextProvider customTextProvider;
    /**
     * Kept apart from customTextProvider; both can hold providers at once.
     */
    private BCUiExtendedCustomTextProvider extendedCustomTextProvider;
    private BCUiLoadingViewProvider loadingViewProvider;
    private BCUiLocationProvider locationProvider;
    private BCUiSettingsProvider settingsProvider;

    /**
     * Returns the stored reference as is: null before any set, or after a null set.
     */
    @Override
    public BCUiBluetoothProvider getBluetoothProvider() {
        return bluetoothProvider;
    }

    /**
     * Replaces any earlier provider outright; the old one is no longer reachable through this
     * repository.
     */
    @Override
    public void setBluetoothProvider(BCUiBluetoothProvider provider) {
        bluetoothProvider = provider;
    }

    @Override
    public BCUiCameraProvider getCameraProvider() {
        return cameraProvider;
    }

    @Override
    public void setCameraProvider(BCUiCameraProvider provider) {
        cameraProvider = provider;
    }

    @Override
    public BCUiCardProvider getCardProvider() {
        return cardProvider;
    }

    /**
     * The card provider follows the same overwrite rule: a second call with a new provider makes
     * later getCardProvider calls return the new one.
     */
    @Override
    public void setCardProvider(BCUiCardProvider provider) {
        cardProvider = provider;
    }

    @Override
    public BCUiContextProvider getContextProvider() {
        return contextProvider;
    }

    @Override
    public void setContextProvider(BCUiContextProvider provider) {
        contextProvider = provider;
    }

    @Override
    public BCUiCustomImageProvider getCustomImageProvider() {
        return customImageProvider;
    }

    @Override
    public void setCustomImageProvider(BCUiCustomImageProvider provider) {
        customImageProvider = provider;
    }

    @Override
    public BCUiCustomLayoutProvider getCustomLayoutProvider() {
        return customLayoutProvider;
    }

    @Override
    public void setCustomLayoutProvider(BCUiCustomLayoutProvider provider) {
        customLayoutProvider = provider;
    }

    @Override
    public BCUiCustomOnboardingProvider getCustomOnboardingProvider() {
        return customOnboardingProvider;
    }

    @Override
    public void setCustomOnboardingProvider(BCUiCustomOnboardingProvider provider) {
        customOnboardingProvider = provider;
    }

    @Override
    public BCUiCustomTextProvider getCustomTextProvider() {
        return customTextProvider;
    }

    /**
     * Setting the plain text provider leaves extendedCustomTextProvider unchanged, and the setter
     * below likewise leaves this slot unchanged.
     */
    @Override
    public void setCustomTextProvider(BCUiCustomTextProvider provider) {
        customTextProvider = provider;
    }

    @Override
    public BCUiExtendedCustomTextProvider getExtendedCustomTextProvider() {
        return extendedCustomTextProvider;
    }

    @Override
    public void setExtendedCustomTextProvider(BCUiExtendedCustomTextProvider provider) {
        extendedCustomTextProvider = provider;
    }

    @Override
    public BCUiLoadingViewProvider getLoadingViewProvider() {
        return loadingViewProvider;
    }

    @Override
    public void setLoadingViewProvider(BCUiLoadingViewProvider provider) {
        loadingViewProvider = provider;
    }

    @Override
    public BCUiLocationProvider getLocationProvider() {
        // Like every getter here, it has no side effects, so calling it often costs only a field
        // read.
        return locationProvider;
    }

    @Override
    public void setLocationProvider(BCUiLocationProvider provider) {
        locationProvider = provider;
    }

    @Override
    public BCUiSettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    /**
     * Stores the reference, not a copy, so changes made later inside that provider object show
     * through getSettingsProvider.
     */
    @Override
    public void setSettingsProvider(BCUiSettingsProvider provider) {
        settingsProvider = provider;
    }
}
