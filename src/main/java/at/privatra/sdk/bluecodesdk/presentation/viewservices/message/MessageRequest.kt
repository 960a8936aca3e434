/*
 * Closed set of requests a MessageService handles: show or dismiss.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.message

sealed class MessageRequest
