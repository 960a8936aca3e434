/*
 * Function object that asks the token manager for a barcode for the model's card and hands the
 * caller's result callback straight through.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.token.BCBarcode
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.models.CardModel

internal class BarcodeRequestAction(private val repository: CardRepositoryImpl, val model: CardModel) :
    (BCTokenManager.BCTokenResultCallback<BCBarcode>) -> Unit {

    override fun invoke(finishCallback: BCTokenManager.BCTokenResultCallback<BCBarcode>) {
        // The card must be non-null or the !! throws; a non-null return is stored under the card
        // id as a BCBarcode whose other three fields are null.
        repository.tokenManager.requestBarcodeForCard(model.card!!.reference, finishCallback)?.let { barcode ->
            repository.updateBarcode(
                model.card.id,
                BCBarcode(barcode, null, null, null)
            )
        }
    }
}
