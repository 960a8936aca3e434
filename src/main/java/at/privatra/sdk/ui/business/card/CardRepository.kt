/*
 * Declares the contract that the card UI uses to load cards, to follow the current card and wallet
 * state as Rx streams, and to run payments, QR codes and onboarding. Suspend functions must be
 * called from a coroutine. The Observable members push updates as the cards, the current index or
 * the header change.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenQRCodeResponse
import at.privatra.sdk.token.BCUiSdkConfig
import at.privatra.sdk.bluecodesdk.public_.models.BCUiPayableAccount
import at.privatra.sdk.ui.business.models.CardCellModel
import at.privatra.sdk.ui.business.models.CardHeaderModel
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.models.WalletState
import at.privatra.sdk.ui.utils.rx.Nullable
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope

internal interface CardRepository {

    companion object {
        const val DEFAULT_CARD = "DEFAULT_CARD"
    }

    val appType: BCUiSdkConfig.AppType

    /**
     * miniAppId defaults to null, so callers without a mini app can leave it out.
     */
    suspend fun processQrCode(cardId: String, qrCode: String, miniAppId: String? = null): BCTokenQRCodeResponse

    suspend fun shouldAutoStartOnboarding(): Boolean

    suspend fun removeCard(cardId: String)

    fun cancelPayment(cardId: String)

    /**
     * Nullable wraps the header because RxJava 2 streams cannot emit null.
     */
    val currentCardHeader: Observable<Nullable<CardHeaderModel>>

    val walletState: Observable<WalletState>

    val cardIds: Observable<List<String>>

    fun getPayableAccounts(): Observable<List<BCUiPayableAccount>>

    suspend fun getOnboardingUrl(): String?

    fun createSettings(menu: BCCardMenu?): BCCardMenu

    suspend fun getCardMenu(): BCCardMenu?

    fun onMCommerceBarcodeRequest(paymentModel: PaymentModel)

    fun getCardModel(cardId: String): Observable<CardCellModel>

    /**
     * getCurrentCardIndex returns one value right away, while currentCardIndex emits each change.
     */
    fun getCurrentCardIndex(): Int

    val currentCardIndex: Observable<Int>

    /** Syncs the cards (offline first, then online) and their barcodes in [scope]. */
    fun loadCards(scope: CoroutineScope)

    /**
     * Declared to throw BCTokenException so that Java callers must handle it; Kotlin callers are
     * not forced to.
     */
    @Throws(BCTokenException::class)
    fun getCurrentPayableAccount(): BCUiPayableAccount?

    fun getCurrentCardId(): String?

    fun getCurrentContractId(): String?

    fun getCurrentPayableAccounts(): List<BCUiPayableAccount>

    @Throws(BCTokenException::class)
    fun canPay(): Boolean

    fun resetCurrentCardIndex()

    fun reloadCards()

    fun isDefaultCardAvailable(): Boolean

    fun getCurrentBarcode(): String?

    suspend fun getVasWebViewUrl(): String

    fun showVasWebView(): Boolean
}
