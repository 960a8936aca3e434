/*
 * Wires SDK providers into ProviderRepository. initialize can replace the settings provider with
 * one built from extra card menu items. initPermissionService installs a location provider and
 * connects the permission traffic. Permission requests from UiStateRepository's action stream are
 * raised on a shared ViewRequestImpl, which the location provider also holds and the
 * PermissionService subscribes to.
 */
package at.privatra.sdk.bluecodesdk.features.privatra

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.bluecodesdk.business.provider.BCUiSettingsProviderImpl
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.uistate.UiAction
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLocationProviderImpl
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.token.BCTokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BCUiPrivatraViewModel(
        private val context: Application,
        private val tokenManager: BCTokenManager,
        private val coroutineScope: CoroutineScope,
        private val uiStateRepository: UiStateRepository,
        private val providerRepository: ProviderRepository,
        viewStateRepository: ViewStateRepository
) : ViewModel() {

    /**
     * This request channel is handed to the location provider and fed by the UI action collector,
     * while the permission service subscribes to it.
     */
    private val permissionRequests = ViewRequestImpl<PermissionRequest>()

    fun initialize(additionalSettingItems: List<BCCardMenuSectionItem>? = null) {
        // A null list leaves the current settings provider unchanged.
        if (additionalSettingItems != null) {
            providerRepository.settingsProvider = BCUiSettingsProviderImpl(
                additionalSettingItems
            )
        }
    }

    fun initPermissionService(permissionService: PermissionService) {
        providerRepository.locationProvider = BCUiLocationProviderImpl(
            context,
            permissionRequests,
            coroutineScope,
            permissionService
        )

        // Launched separately so the subscription and the action collection run side by side
        // rather than one waiting on the other.
        viewModelScope.launch {
            permissionService.subscribePermissionRequest(permissionRequests)
        }

        viewModelScope.launch {
            uiStateRepository.uiAction.collect {
                // Only permission requests are forwarded; every other action is ignored here.
                when (it) {
                    is UiAction.OnPermissionRequest -> permissionRequests.raise(it.request)
                    else -> Unit
                }
            }
        }
    }
}
