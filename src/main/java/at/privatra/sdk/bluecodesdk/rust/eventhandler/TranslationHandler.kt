/*
 * Handles only the event that sets the native UI translation provider. It validates the payload,
 * installs a new TranslationProviderImpl in the provider repository and returns true. Any other
 * event returns false to mark it as unhandled.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.provider.TranslationProviderImpl
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

internal class TranslationHandler(
    private val providerRepository: ProviderRepository,
    private val settingsRepository: SettingsRepository
) : EventHandler {
    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean = if (event is BridgeEvent.SetNativeUiTranslationProvider) {
        // If validation throws, the assignment below is skipped and the earlier provider stays in
        // place.
        event.payload.validate()
        providerRepository.apply {
            // Each such event replaces any earlier provider as a whole rather than merging into
            // it.
            translationProvider =
                TranslationProviderImpl(
                    dto = event.payload,
                    settingsRepository = settingsRepository
                )
        }
        true
    } else {
        false
    }
}
