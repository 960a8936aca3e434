/*
 * A data-free navigation request; as an object, one instance serves everywhere.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

object BackBottomSheetNavigationRequest : NavigationRequest()
