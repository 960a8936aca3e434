/*
 * Approval callback for m-commerce barcodes that turns the token manager's outcome into a
 * card-view event posted through the repository's notification repository: a success event
 * carrying token and barcode, or an error event.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.bluecodesdk.business.models.BCUiMCommerceError
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceError
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceSuccess

internal class MCommerceBarcodeApprovalCallback(
    private val repository: CardRepositoryImpl,
) : BCTokenManager.BCTokenApproveResultCallback {
    override fun onError(error: BCTokenException) {
        if (error != null) {
            // The exception's details are not forwarded, so every error posts the same
            // BCUiMCommerceError value.
            repository.notificationRepository.post(BCUICardViewEventOnMCommerceError(BCUiMCommerceError))
        }
    }

    override fun onResult(barcode: String, token: String) {
        // The event takes token first, then barcode, which is the reverse of this method's
        // parameter order.
        repository.notificationRepository.post(
            BCUICardViewEventOnMCommerceSuccess(
                token,
                barcode
            )
        )
    }
}
