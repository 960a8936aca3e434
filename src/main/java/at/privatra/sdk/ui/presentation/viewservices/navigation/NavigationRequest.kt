package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * A navigation step a view model raises and the navigation service carries out; each kind is a
 * subclass.
 */
abstract class NavigationRequest
