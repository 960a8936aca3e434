/*
 * Builds a CardModel from a BCCard with a chosen state and overlay, may merge a barcode into it,
 * and checks the cell state that toCardCellModel derives and whether canPay allows paying. The
 * overlay test covers how an overlay's type and display strategy decide between showing the
 * barcode and covering it. The state test covers onboarding, deleted, waiting and failed-barcode
 * cards.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.token.BCBarcode
import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCCardState
import at.privatra.sdk.token.BCOverlay
import at.privatra.sdk.token.BCOverlayDisplayStrategy
import at.privatra.sdk.token.BCOverlayType
import at.privatra.sdk.ui.business.models.CardModel
import at.privatra.sdk.ui.business.models.CardStateActiveBarcode
import at.privatra.sdk.ui.business.models.CardStateDefault
import at.privatra.sdk.ui.business.models.CardStateError
import at.privatra.sdk.ui.business.models.CardStateOnboarding
import at.privatra.sdk.ui.business.models.CardStateOverlay
import at.privatra.sdk.ui.business.models.CardStateWaiting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The card cell's state from the token card's state, its overlay and the barcode. */
@RunWith(RobolectricTestRunner::class)
class CardMappingTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Its long and short codes are the strings long and short, which an active-barcode cell must
     * carry unchanged.
     */
    private val barcode = BCBarcode("long", "short", null, null)

    /**
     * Every other BCCard argument is fixed, including the string Giro and an onboarding URL that
     * already has one query parameter; only the state and the overlay vary between cases.
     */
    private fun model(state: BCCardState, overlay: BCOverlay? = null) = CardModel(null).mergeWithCard(
        BCCard("id", "ref", state, null, null, null, null, "Giro", null, "https://portal/onboard?card=1", 0, null, null,
            "contract", null, overlay, null, true, false, null, null, false, false, null),
    )

    /**
     * Only the cell's state is compared, and every case is built for a wallet of one card.
     */
    private fun CardModel.cell() = toCardCellModel(context, numOfCards = 1).state

    @Test
    fun overlayCoversTheBarcodeByItsTypeAndStrategy() {
        val blocker = BCOverlay("Blocked", null, BCOverlayDisplayStrategy.ICON, 0, BCOverlayType.BLOCKER, null, null, null)
        // A BLOCKER covers the barcode and stops payment even with the ICON strategy.
        val blocked = model(BCCardState.ACTIVE, blocker).mergeWithBarcode(barcode)
        assertTrue(blocked.cell() is CardStateOverlay)
        assertFalse(blocked.canPay())

        // a warning shown as an icon leaves the barcode until it is toggled
        val warned = model(BCCardState.ACTIVE, blocker.copy(type = BCOverlayType.WARNING)).mergeWithBarcode(barcode)
        assertEquals(CardStateActiveBarcode("long", "short", null, true), warned.cell())
        assertTrue(warned.canPay())
        // toggleOverlay changes the same model in place, so the warning that left the barcode
        // visible now covers it.
        warned.toggleOverlay()
        assertTrue(warned.cell() is CardStateOverlay)
        val immediate = blocker.copy(type = BCOverlayType.WARNING, displayStrategy = BCOverlayDisplayStrategy.IMMEDIATE)
        // IMMEDIATE makes even a warning cover the barcode, here on a PREVIEW card.
        assertTrue(model(BCCardState.PREVIEW, immediate).mergeWithBarcode(barcode).cell() is CardStateOverlay)
    }

    @Test
    fun cardStatesMapToTheirCells() {
        // The onboarding cell's URL gets uses_new_url_scheme=1 appended with an ampersand, after
        // the URL's existing card=1 parameter.
        assertEquals(CardStateOnboarding("https://portal/onboard?card=1&uses_new_url_scheme=1"), model(BCCardState.ONBOARDING).cell())
        // A DELETED card maps to the default cell, which is not loading.
        assertEquals(CardStateDefault(noMoreCards = true, isLoading = false), model(BCCardState.DELETED).cell())
        // An ACTIVE card with no barcode merged yet waits for one.
        assertEquals(CardStateWaiting, model(BCCardState.ACTIVE).cell())
        // a barcode request without a barcode fails the card, and a card that can't show one can't pay
        val failed = model(BCCardState.ACTIVE).mergeWithBarcode(null)
        assertTrue(failed.cell() is CardStateError)
        assertFalse(failed.canPay())
    }
}
