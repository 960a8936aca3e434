/*
 * Parses the JWT through JwtResponse and reads two optional fields from the same body. A null body
 * leaves both fields null, and malformed JSON throws JSONException from the constructor.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of POST wallet (create or migrate): the wallet's JWT, its id ("registration_id") and the URL
 * for onboarding a new card ("new_card_url"), null when absent.
 */
final class WalletResponse extends JwtResponse {
    private String newCardUrl;
    private String registrationId;

    protected WalletResponse(BCRestResponse restResponse) throws JSONException {
        super(restResponse);

        if (restResponse.getResponseBody() != null) {
            JSONObject object = new JSONObject(restResponse.getResponseBody());

            // isNull is true both for a missing key and for JSON null, so either case leaves the
            // field null rather than failing.
            if (!object.isNull("new_card_url")) {
                newCardUrl = object.getString("new_card_url");
            }
            if (!object.isNull("registration_id")) {
                registrationId = object.getString("registration_id");
            }
        }
    }

    protected final String getNewCardUrl() {
        return newCardUrl;
    }

    protected final String getRegistrationId() {
        return registrationId;
    }
}
