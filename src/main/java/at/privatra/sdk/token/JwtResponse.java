/*
 * Extracts a JWT, preferring the first value of the X-JWT response header and falling back to the
 * jwt field of the JSON body. The jwt stays null when neither source provides it. Subclasses such
 * as CertResponse run this first.
 */
package at.privatra.sdk.token;

class JwtResponse {
    private String jwt;

    protected JwtResponse(at.privatra.sdk.network.BCRestResponse response) throws org.json.JSONException {
        java.util.List<java.lang.String> responseHeaderEntry = response.getResponseHeaderEntry("X-JWT");
        if (responseHeaderEntry != null) {
            this.jwt = responseHeaderEntry.get(0);
        } else if (response.getResponseBody() != null) {
            org.json.JSONObject json = new org.json.JSONObject(response.getResponseBody());
            if (!json.isNull("jwt")) {
                this.jwt = json.getString("jwt");
            }
        }
    }

    protected final java.lang.String getJwt() {
        return this.jwt;
    }
}
