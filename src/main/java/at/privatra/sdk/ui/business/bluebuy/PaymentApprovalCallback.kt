/*
 * Receives the token manager's approval outcome for one machine. On success it finalizes the
 * payment on that machine with the returned token and barcode. On failure it posts an error event
 * with the machine's payment data through the repository's notifications.
 */
package at.privatra.sdk.ui.business.bluebuy

import at.privatra.sdk.bluetooth.BCVendingMachine
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.bluecodesdk.business.models.map
import at.privatra.sdk.ui.business.models.toPaymentData
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnError

internal class BluebuyPaymentApprovalCallback(
        private val machine: BCVendingMachine,
        private val repository: BlueBuyRepositoryImpl
) : BCTokenManager.BCTokenApproveResultCallback {
    override fun onError(error: BCTokenException) {
        if (error != null) {
            repository.notificationRepository.post(BCUiBluebuyViewEventOnError(error.map(), machine.toPaymentData()))
        }
    }

    override fun onResult(barcode: String, token: String) {
        machine.finalizePayment(token, barcode)
    }
}
