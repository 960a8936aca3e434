/*
 * Reads a background color, logo URL and display name from a JSON response body, after the
 * JwtResponse constructor has run, and hands them out as a BCRetailer. A key that is absent or
 * JSON null leaves its field null, and so does a null body.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unused", "CanBeFinal", "FieldCanBeLocal" })
final class AppSwitchHostResponse extends JwtResponse {
    private String backgroundColor;

    private String logoUrl;

    private String displayName;

    protected AppSwitchHostResponse(BCRestResponse restResponse) throws JSONException {
        super(restResponse);

        if (restResponse.getResponseBody() != null) {
            JSONObject object = new JSONObject(restResponse.getResponseBody());

            if (!object.isNull("background_color")) {
                backgroundColor = object.getString("background_color");
            }

            if (!object.isNull("logo_url")) {
                logoUrl = object.getString("logo_url");
            }

            if (!object.isNull("display_name")) {
                displayName = object.getString("display_name");
            }
        }
    }

    // Builds a new BCRetailer on each call, passing null for any value the body lacked.
    protected final BCRetailer getRetailer() {
        return new BCRetailer(backgroundColor, logoUrl, displayName);
    }
}
