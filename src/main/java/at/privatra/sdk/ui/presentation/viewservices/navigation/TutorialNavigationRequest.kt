package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.token.BCTutorial

/**
 * Shows the [tutorial] screen.
 */
class TutorialNavigationRequest(val tutorial: BCTutorial) : NavigationRequest()
