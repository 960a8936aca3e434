/*
 * Pairs a getter with a setter for each kind of provider the host app can plug into the older UI.
 * This is a Java interface without nullability annotations, so each getter reaches Kotlin callers
 * as a platform type. The compiler forces no null check, and a read before the matching set has to
 * be handled by the caller. The interface puts no rule on the order or number of calls, and
 * nothing here ties one slot to another.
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
 * The providers the host app sets on the older UI; each is null until set.
 */
public interface ProviderRepository {

    BCUiBluetoothProvider getBluetoothProvider();

    void setBluetoothProvider(BCUiBluetoothProvider provider);

    BCUiCameraProvider getCameraProvider();

    void setCameraProvider(BCUiCameraProvider provider);

    BCUiCardProvider getCardProvider();

    void setCardProvider(BCUiCardProvider provider);

    BCUiContextProvider getContextProvider();

    void setContextProvider(BCUiContextProvider provider);

    BCUiCustomImageProvider getCustomImageProvider();

    void setCustomImageProvider(BCUiCustomImageProvider provider);

    /**
     * The layout and settings provider types come from the public API package; the rest come from
     * the UI's own provider package.
     */
    BCUiCustomLayoutProvider getCustomLayoutProvider();

    void setCustomLayoutProvider(BCUiCustomLayoutProvider provider);

    BCUiCustomOnboardingProvider getCustomOnboardingProvider();

    void setCustomOnboardingProvider(BCUiCustomOnboardingProvider provider);

    BCUiCustomTextProvider getCustomTextProvider();

    void setCustomTextProvider(BCUiCustomTextProvider provider);

    /**
     * A separate slot from the plain custom text provider, with its own getter and setter.
     */
    BCUiExtendedCustomTextProvider getExtendedCustomTextProvider();

    void setExtendedCustomTextProvider(BCUiExtendedCustomTextProvider provider);

    BCUiLoadingViewProvider getLoadingViewProvider();

    void setLoadingViewProvider(BCUiLoadingViewProvider provider);

    BCUiLocationProvider getLocationProvider();

    void setLocationProvider(BCUiLocationProvider provider);

    BCUiSettingsProvider getSettingsProvider();

    void setSettingsProvider(BCUiSettingsProvider provider);
}
