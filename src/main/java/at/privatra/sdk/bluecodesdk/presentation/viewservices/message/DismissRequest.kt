/*
 * Asks the message service to close the current message dialog.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.message

object DismissRequest : MessageRequest()
