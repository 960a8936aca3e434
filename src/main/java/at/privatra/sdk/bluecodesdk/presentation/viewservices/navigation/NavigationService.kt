/*
 * Contract for running navigation requests directly, or for collecting them from a shared flow
 * until the collecting coroutine is cancelled.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation

import kotlinx.coroutines.flow.MutableSharedFlow

interface NavigationService {
    fun navigateTo(navRequest: NavigationRequest)
    suspend fun subscribeNavigation(navRequestFlow: MutableSharedFlow<NavigationRequest>)
}
