/*
 * Parses a JSON response body after the JwtResponse constructor has run and keeps its url for
 * getUrl. A null body, or a url that is missing or JSON null, leaves the url null.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unused", "CanBeFinal", "FieldCanBeLocal" })
final class LinkResponse extends JwtResponse {
    private String url;

    protected LinkResponse(BCRestResponse restResponse) throws JSONException {
        super(restResponse);

        if (restResponse.getResponseBody() != null) {
            JSONObject object = new JSONObject(restResponse.getResponseBody());

            if (!object.isNull("url")) {
                url = object.getString("url");
            }

            if (!object.isNull("target")) {
                String target = object.getString("target");
            }
        }
    }

    protected final String getUrl() {
        return url;
    }
}
