/*
 * Builds a BCTokenCardListResponse from a raw status 200 response whose body is one wallet JSON,
 * then converts its first card with toBCCard and checks each enum the card reports.
 */
package at.privatra.sdk.token;

import static org.junit.Assert.assertEquals;

import at.privatra.sdk.network.BCRestResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet response (GET wallet) as the engine parses it: its cards' wire values mapped to the public enums. */
@RunWith(RobolectricTestRunner.class)
public class WalletResponseMappingTest {

    /**
     * One card whose wire values differ in case: the state ACTIVE is upper case, nfc_state and the
     * overlay type are lower case, the action and target are camel case, and display_strategy says
     * icon.
     */
    private static final String WALLET = "{\"jwt\":\"j1\",\"active_user_id\":\"u1\",\"privatra_id\":\"p1\","
            + "\"show_default_card\":false,\"cards\":[{\"id\":\"c1\",\"reference\":\"r1\",\"state\":\"ACTIVE\","
            + "\"contract_id\":\"k1\",\"nfc_state\":\"active\",\"overlay\":{\"type\":\"blocker\",\"display_strategy\":\"icon\","
            + "\"primary_button\":{\"label\":\"Go\",\"action\":\"openUrl\",\"target\":\"deepLink\"},\"workflow\":null}}]}";

    @Test
    public void walletFieldsAndCardEnumsComeFromTheWire() throws Exception {
        BCTokenCardListResponse response = new BCTokenCardListResponse(new BCRestResponse(200, "OK", WALLET, null));

        BCCard card = response.getCards().get(0).toBCCard();
        assertEquals(BCCardState.ACTIVE, card.getState());
        assertEquals(BCNfcStates.ACTIVE, card.getNfcState());
        // The blocker type is read as BLOCKER, and the display strategy check that follows depends
        // on it.
        assertEquals(BCOverlayType.BLOCKER, card.getOverlay().getType());
        // a blocker is never shown as an icon only
        assertEquals(BCOverlayDisplayStrategy.IMMEDIATE, card.getOverlay().getDisplayStrategy());
        assertEquals(BCOverlayAction.OPEN_URL, card.getOverlay().getPrimaryButton().getAction());
        assertEquals(BCOverlayTarget.DEEP_LINK, card.getOverlay().getPrimaryButton().getTarget());
    }
}
