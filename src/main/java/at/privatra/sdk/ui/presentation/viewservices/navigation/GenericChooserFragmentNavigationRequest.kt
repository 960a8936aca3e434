package at.privatra.sdk.ui.presentation.viewservices.navigation

import androidx.fragment.app.Fragment

/**
 * Shows the given chooser [fragment] in place of the current one.
 */
class GenericChooserFragmentNavigationRequest(val fragment: Fragment) : NavigationRequest()
