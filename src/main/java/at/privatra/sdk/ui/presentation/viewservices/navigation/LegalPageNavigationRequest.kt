/*
 * Navigation request with no data; as an object, every use refers to the same instance.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

object LegalPageNavigationRequest : NavigationRequest()
