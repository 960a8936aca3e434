/*
 * Reads card_request_token from a REST response body into cardRequestToken. The field stays null
 * when the body is null or the key is missing or JSON null, and malformed JSON throws
 * JSONException.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class CardRequestResponse {
    protected String cardRequestToken;

    protected CardRequestResponse(BCRestResponse response) throws JSONException {
        if (response.getResponseBody() != null) {
            JSONObject json = new JSONObject(response.getResponseBody());
            if (!json.isNull("card_request_token")) {
                this.cardRequestToken = json.getString("card_request_token");
            }
        }
    }
}
