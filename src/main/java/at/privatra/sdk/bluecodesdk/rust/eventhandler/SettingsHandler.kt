/*
 * Answers settings-related bridge events: it loads the standard and custom settings and pushes
 * them to the local bridge, stores sound, vibration, biometrics and deep-link choices, and hands
 * actions needing authorization to the main bridge. Its only state is customSettingsItems, which
 * RequestSettings refills and CustomSettingsItemClicked reads, so a click resolves only after a
 * settings request has issued its ids. Each handled branch returns true and any other event type
 * returns false.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import android.content.Context

import androidx.fragment.app.FragmentActivity

import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.presentation.extensions.openLocationSystemSettings
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge.Companion.authorizeAction
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge.Companion.didSetSettingsDeepLink
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge.Companion.setCustomSettings
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge.Companion.setSdkHostConfig
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge.Companion.setSettings
import at.privatra.sdk.bluecodesdk.rust.dtos.AuthorizeAction
import at.privatra.sdk.bluecodesdk.rust.dtos.AuthorizeActionDto
import at.privatra.sdk.bluecodesdk.rust.dtos.CustomMenuSectionItemDto
import at.privatra.sdk.bluecodesdk.rust.dtos.CustomSettingsProviderDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SystemSettingNavigationType
import at.privatra.sdk.bluecodesdk.rust.dtos.toDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCCardMenuItemType
import at.privatra.sdk.token.BCCardMenuSectionItem

import java.util.UUID

internal class SettingsHandler(
    val wrapper: BCWrapper,
    val userRepository: UserRepository,
    val settingsRepository: SettingsRepository,
    val context: Context,
) : EventHandler {

    /**
     * Maps the random ids sent to the front end back to their items so a click can run that item's
     * action; only non-INFO items get an entry.
     */
    private val customSettingsItems = mutableMapOf<String, BCCardMenuSectionItem>()

    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        return when (event) {
            is BridgeEvent.RequestSettings -> {
                // Uses the current activity when it is still held and is a FragmentActivity,
                // otherwise the constructor's Context, to build the DTOs.
                val context: Context = (DependencyProvider.activity?.get() as FragmentActivity?) ?: context
                val settings: BCCardMenu = wrapper.loadSettings()
                setSettings(localContext.bridge, settings.toDto(context = context).toJson())

                val customSettings: List<BCCardMenuSectionItem> = wrapper.getCustomSettings()
                val customSettingsDtoItems = mutableListOf<CustomMenuSectionItemDto>()

                // Refilling from empty means ids from an earlier request no longer match, so a
                // click on a stale id is ignored.
                customSettingsItems.clear()

                // For example, three items with one INFO give three DTOs sent but two map entries;
                // the INFO DTO carries a null id.
                customSettings.forEach { item ->
                    // Assigning random ID only to interactable items
                    val id = if (item.itemType != BCCardMenuItemType.INFO) UUID.randomUUID().toString() else null
                    customSettingsDtoItems.add(
                        CustomMenuSectionItemDto(id, item.toDto(context)),
                    )
                    id?.let { customSettingsItems[it] = item }
                }

                // With no custom items nothing is sent for them, though the standard settings were
                // already pushed.
                if (customSettingsDtoItems.isNotEmpty()) {
                    setCustomSettings(localContext.bridge, CustomSettingsProviderDto(customSettingsDtoItems).toJson())
                }

                true
            }

            is BridgeEvent.CustomSettingsItemClicked -> {
                // An unknown id or an item without an action block does nothing, and the event
                // still counts as handled.
                customSettingsItems[event.payload.id]?.let { item ->
                    item.customActionBlock?.invoke()
                }
                true
            }

            is BridgeEvent.RequestPinChange -> {
                // The PIN change is not done here but sent to the main bridge as an authorization
                // request.
                authorizeAction(mainContext.bridge, AuthorizeActionDto(AuthorizeAction.CHANGE_PIN).toJson())
                true
            }

            is BridgeEvent.ShouldEnableSound -> {
                userRepository.canPlaySound = event.payload
                // The config is re-sent after the flag is stored, so the local bridge receives the
                // current values.
                setSdkHostConfig(localContext.bridge, wrapper.sdkHostConfig.toJson())
                true
            }

            is BridgeEvent.ShouldEnableVibration -> {
                userRepository.canVibrate = event.payload
                setSdkHostConfig(localContext.bridge, wrapper.sdkHostConfig.toJson())
                true
            }

            is BridgeEvent.ShouldEnableTouchId,
            is BridgeEvent.ShouldEnableFaceId,
            -> true

            is BridgeEvent.ShouldEnableBiometrics -> {
                // toBooleanStrict accepts only "true" or "false" and throws for any other payload.
                // Enabling only starts an authorization and marks it ongoing, while disabling
                // takes effect at once and the new config goes to both bridges.
                if (event.payload.toBooleanStrict()) {
                    val authorizeActionDto = AuthorizeActionDto(AuthorizeAction.ENABLE_BIOMETRIC)
                    userRepository.activateBiometricsOngoing = true
                    authorizeAction(mainContext.bridge, authorizeActionDto.toJson())
                } else {
                    wrapper.deactivateBiometrics()
                    userRepository.useBiometrics = false
                    setSdkHostConfig(localContext.bridge, wrapper.sdkHostConfig.toJson())
                    setSdkHostConfig(mainContext.bridge, wrapper.sdkHostConfig.toJson())
                }
                true
            }

            is BridgeEvent.SetSettingsDeepLink -> {
                settingsRepository.settingsDeepLink = event.payload
                didSetSettingsDeepLink(mainContext.bridge)
                true
            }

            is BridgeEvent.OpenSystemSettings -> {
                // This context is the constructor's, not the activity picked for RequestSettings;
                // an unknown navigation type opens nothing but is still reported as handled.
                when (event.payload.value) {
                    SystemSettingNavigationType.LOCATION -> {
                        context.openLocationSystemSettings()
                    }
                    SystemSettingNavigationType.UNKNOWN_SYSTEM_SETTING_NAVIGATION_TYPE -> Unit
                }
                true
            }

            else -> false
        }
    }
}
