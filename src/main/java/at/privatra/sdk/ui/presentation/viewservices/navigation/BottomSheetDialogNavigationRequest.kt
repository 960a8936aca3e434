/*
 * Navigation request for a bottom sheet dialog: an optional title, its model, and two flags that
 * default to false.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel

class BottomSheetDialogNavigationRequest(
    val title: String?,
    val model: BCUiDialogModel,
    val clearLastBackStackEntry: Boolean = false,
    val allowForAllNavigationHandlers: Boolean = false
) : NavigationRequest()
