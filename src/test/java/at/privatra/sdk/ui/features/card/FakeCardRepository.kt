/*
 * Implements CardRepository with fixed streams or streams the caller supplies. The card ids, the
 * current index and the wallet state are BehaviorRelays created with a default, so a subscriber
 * gets a value at once. Every card id maps to the same cardModel observable. The three calls the
 * card screens make are recorded in calls as a name with the card id, or with null when the call
 * has none.
 */
package at.privatra.sdk.ui.features.card

import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.CardCellModel
import at.privatra.sdk.ui.business.models.CardHeaderModel
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.models.WalletState
import at.privatra.sdk.ui.business.models.WalletStateUnlocked
import at.privatra.sdk.ui.utils.rx.Nullable
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope

/**
 * A CardRepository for the card screens' tests: the streams the screens read, each card's model
 * from [cardModel], and the calls they make recorded by name; the rest is not used by them.
 */
internal class FakeCardRepository(
    override val cardIds: BehaviorRelay<List<String>> = BehaviorRelay.createDefault(listOf("a", "b", "c")),
    override val currentCardIndex: BehaviorRelay<Int> = BehaviorRelay.createDefault(1),
    override val walletState: BehaviorRelay<WalletState> = BehaviorRelay.createDefault(WalletStateUnlocked),
    private val cardModel: Observable<CardCellModel> = Observable.never(),
) : CardRepository {
    /**
     * Pairs of method name and card id, in call order.
     */
    val calls = mutableListOf<Pair<String, String?>>()

    override val currentCardHeader: Observable<Nullable<CardHeaderModel>> = Observable.just(Nullable(CardHeaderModel("Card")))
    /**
     * The card id is ignored: every card shares one stream.
     */
    override fun getCardModel(cardId: String) = cardModel
    override fun resetCurrentCardIndex() { calls += "resetCurrentCardIndex" to null }
    override fun loadCards(scope: CoroutineScope) { calls += "loadCards" to null }
    override fun cancelPayment(cardId: String) { calls += "cancelPayment" to cardId }

    override val appType get() = TODO()
    override suspend fun processQrCode(cardId: String, qrCode: String, miniAppId: String?) = TODO()
    override suspend fun shouldAutoStartOnboarding() = TODO()
    override suspend fun removeCard(cardId: String) = TODO()
    override fun getPayableAccounts() = TODO()
    override suspend fun getOnboardingUrl() = TODO()
    override fun createSettings(menu: BCCardMenu?) = TODO()
    override suspend fun getCardMenu() = TODO()
    override fun onMCommerceBarcodeRequest(paymentModel: PaymentModel) = TODO()
    override fun getCurrentCardIndex() = TODO()
    override fun getCurrentPayableAccount() = TODO()
    override fun getCurrentCardId() = TODO()
    override fun getCurrentContractId() = TODO()
    override fun getCurrentPayableAccounts() = TODO()
    override fun canPay() = TODO()
    override fun reloadCards() = TODO()
    override fun isDefaultCardAvailable() = TODO()
    override fun getCurrentBarcode() = TODO()
    override suspend fun getVasWebViewUrl() = TODO()
    override fun showVasWebView() = TODO()
}
