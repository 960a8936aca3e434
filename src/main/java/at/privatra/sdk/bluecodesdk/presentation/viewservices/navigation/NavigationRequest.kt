/*
 * Closed set of requests that NavigationServiceImpl handles exhaustively in one when.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation

sealed class NavigationRequest
