/*
 * Reads an optional claim_token from a REST response body; claimToken stays null if the body is
 * null or the key is absent or JSON null.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class LoyaltyClaimResponse {

    protected String claimToken;

    protected LoyaltyClaimResponse(BCRestResponse response) throws JSONException {
        if (response.getResponseBody() != null) {
            JSONObject rspBody = new JSONObject(response.getResponseBody());
            if (!rspBody.isNull("claim_token")) {
                this.claimToken = rspBody.getString("claim_token");
            }
        }

    }
}
