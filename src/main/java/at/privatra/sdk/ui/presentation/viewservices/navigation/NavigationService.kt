/*
 * Declares the navigation view service. A single request goes through executeNavigationRequest; a
 * view model's stream of them goes through subscribeViewRequest.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.ui.presentation.viewservices.ViewRequest

import io.reactivex.disposables.Disposable

/**
 * Carries out the navigation requests a view model raises.
 */
interface NavigationService : Disposable {
    fun executeNavigationRequest(navRequest: NavigationRequest)

    fun subscribeViewRequest(viewRequest: ViewRequest<NavigationRequest>)
}
