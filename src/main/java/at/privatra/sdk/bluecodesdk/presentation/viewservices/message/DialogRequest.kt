/*
 * Asks the message service to show a dialog for this model.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.message

import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel

class DialogRequest(val model: BCUiDialogModel) : MessageRequest()
