package at.privatra.sdk.token;

import static org.junit.Assert.assertEquals;

import at.privatra.sdk.network.BCRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The wallet response (GET wallet) as the engine parses it: its cards' wire values mapped to the public enums; and a
 * socket batch of notifications put in id order.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletResponseMappingTest {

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
        assertEquals(BCOverlayType.BLOCKER, card.getOverlay().getType());
        // a blocker is never shown as an icon only
        assertEquals(BCOverlayDisplayStrategy.IMMEDIATE, card.getOverlay().getDisplayStrategy());
        assertEquals(BCOverlayAction.OPEN_URL, card.getOverlay().getPrimaryButton().getAction());
        assertEquals(BCOverlayTarget.DEEP_LINK, card.getOverlay().getPrimaryButton().getTarget());
    }

    @Test
    public void socketBatchIsOrderedByNotificationIdWithThoseWithoutAnIdFirst() throws Exception {
        // ids 40 down to 1; every seventh notification has no id
        JSONArray batch = new JSONArray();
        List<Integer> expected = new ArrayList<>();
        for (int n = 40; n > 0; n--) {
            JSONObject payload = new JSONObject().put("n", n);
            if (n % 7 == 0) {
                expected.add(n);
            } else {
                payload.put("meta", new JSONObject().put("id", n));
            }
            batch.put(new JSONArray().put("loyalty").put(payload));
        }
        for (int n = 1; n <= 40; n++) {
            if (n % 7 != 0) expected.add(n);
        }

        JSONArray sorted = BCTokenWebSocketMappingKt.sortByMetaDataId(batch);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < sorted.length(); i++) {
            order.add(sorted.getJSONArray(i).getJSONObject(1).getInt("n"));
        }
        assertEquals(expected, order);
    }
}
