package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel

/**
 * Shows [model] as a dialog screen.
 */
class DialogNavigationRequest(val model: BCUiDialogModel) : NavigationRequest()
