package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.ui.business.models.GenericChooserModel

/**
 * Shows a chooser titled [title] over [items].
 */
class GenericChooserNavigationRequest(val title: String, val items: List<GenericChooserModel>?) : NavigationRequest()
