/*
 * Declares one mutable slot for each pluggable UI provider and one for the translation provider.
 * Each slot is nullable, so it stays null until something assigns it.
 */
package at.privatra.sdk.bluecodesdk.business.provider

import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomNfcProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomOnboardingProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLoadingViewProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLocationProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider

internal interface ProviderRepository {
    /**
     * Any reader must handle null, because nothing here requires a slot to be filled.
     */
    var locationProvider: BCUiLocationProvider?
    var settingsProvider: BCUiSettingsProvider?
    var loadingViewProvider: BCUiLoadingViewProvider?
    var customLayoutProvider: BCUiCustomLayoutProvider?
    var customOnboardingProvider: BCUiCustomOnboardingProvider?
    var customNfcProvider: BCUiCustomNfcProvider?
    var translationProvider: TranslationProvider?
}
