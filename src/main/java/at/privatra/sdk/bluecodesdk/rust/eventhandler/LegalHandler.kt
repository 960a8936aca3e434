/*
 * Answers legal-agreement events from the bridge through BCWrapper. Accepting the agreement pushes
 * the host config and moves the main bridge to the PIN view, and config requests are answered on
 * the bridge that asked. Every reply from sendLegalConfig sends the host config first, then either
 * the legal config or a failure signal.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.public_.models.toDto
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.LegalConfigDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.bluecodesdk.rust.models.SdkState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LegalHandler(
    val wrapper: BCWrapper,
    private val settingsRepository: SettingsRepository,
    private val mainCoroutineScope: CoroutineScope
) : EventHandler {

    private suspend fun fetchLegalConfig(bridge: NativeJsBridge) = sendLegalConfig(bridge, wrapper.loadLegalConfig())

    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        when (event) {
            is BridgeEvent.AcceptLegalAgreement -> {
                // Acceptance runs before the host config is sent, and navigation comes last; all
                // three go to the main bridge, not the requesting one.
                wrapper.acceptLegal()
                NativeJsBridge.setSdkHostConfig(mainContext.bridge, wrapper.sdkHostConfig.toJson())
                NativeJsBridge.navigateToPinView(mainContext.bridge)
            }

            is BridgeEvent.RequestLegalConfig -> {
                if (wrapper.getSdkState() == SdkState.REGISTERED) {
                    // Answer with the stored config right away, then refresh it in the background
                    sendLegalConfig(localContext, wrapper.storedLegal)
                    mainCoroutineScope.launch { fetchLegalConfig(localContext) }
                } else {
                    // When the SDK is not registered, the handler suspends until loadLegalConfig
                    // returns and replies only once.
                    fetchLegalConfig(localContext)
                }
            }

            else -> return false
        }
        return true
    }

    private fun sendLegalConfig(bridge: NativeJsBridge, dto: LegalConfigDto?) {
        NativeJsBridge.setSdkHostConfig(bridge.bridge, wrapper.sdkHostConfig.toJson())
        // A null config leads to a failure reply. Otherwise the theme is replaced by the
        // configured legal theme, which is null when none is set.
        if (dto != null) {
            NativeJsBridge.setLegalConfig(
                bridge.bridge,
                dto.copy(theme = settingsRepository.config.legalTheme?.toDto()).toJson()
            )
        } else {
            NativeJsBridge.getLegalConfigFailed(bridge.bridge)
        }
    }

}
