/*
 * Holds no state: each call reads the card repository anew, and Koin builds a fresh instance for
 * every lookup.
 */
package at.privatra.sdk.ui.features.provider

import at.privatra.sdk.bluecodesdk.public_.models.BCUiPayableAccount
import at.privatra.sdk.ui.business.card.CardRepository

/** The card provider the root screen registers: the card repository's current card and accounts. */
internal class BCUiCardProviderImpl(private val cardRepository: CardRepository) : BCUiCardProvider {
    /**
     * Declared nullable, so when the repository has no barcode or no current account, callers get
     * null.
     */
    override fun getCurrentBarcode(): String? = cardRepository.getCurrentBarcode()

    override fun getCanPay(): Boolean = cardRepository.canPay()

    override fun getPayableAccounts(): List<BCUiPayableAccount> = cardRepository.getCurrentPayableAccounts()

    override fun getCurrentPayableAccount(): BCUiPayableAccount? = cardRepository.getCurrentPayableAccount()
}
