/*
 * Holds the UI and translation providers as plain mutable fields that all start as null. Every
 * read returns whatever was last assigned, or null if nothing was.
 */
package at.privatra.sdk.bluecodesdk.business.provider

import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomNfcProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomOnboardingProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLoadingViewProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLocationProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider

internal class ProviderRepositoryImpl : ProviderRepository, KoinComponent {

    override var locationProvider: BCUiLocationProvider? = null

    /**
     * BCUiSettingsProviderImpl is one implementation that can be placed here.
     */
    override var settingsProvider: BCUiSettingsProvider? = null

    override var loadingViewProvider: BCUiLoadingViewProvider? = null

    override var customLayoutProvider: BCUiCustomLayoutProvider? = null

    override var customOnboardingProvider: BCUiCustomOnboardingProvider? = null

    override var customNfcProvider: BCUiCustomNfcProvider? = null

    /**
     * ProviderRepository.getString reads this field, so while it is null every such string comes
     * back empty.
     */
    override var translationProvider: TranslationProvider? = null
}
