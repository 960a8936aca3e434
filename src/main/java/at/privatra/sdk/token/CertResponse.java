/*
 * Builds on JwtResponse, so the JWT is taken from the X-JWT header or the body before the
 * certificate fields are read. It then parses cert_uuid and cert from the JSON body, leaving
 * either null when missing, JSON null, or when the body itself is null.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class CertResponse extends JwtResponse {
    private String cert;
    private String certUuid;

    /**
     * A body that is not valid JSON throws JSONException here, even when the JWT came from the
     * header.
     */
    protected CertResponse(BCRestResponse response) throws JSONException {
        super(response);
        if (response.getResponseBody() != null) {
            JSONObject json = new JSONObject(response.getResponseBody());
            if (!json.isNull("cert_uuid")) {
                this.certUuid = json.getString("cert_uuid");
            }
            if (!json.isNull("sdk_host_verification")) {
                json.getString("sdk_host_verification");
            }
            if (!json.isNull("cert")) {
                this.cert = json.getString("cert");
            }
        }
    }

    protected final String getCert() {
        return this.cert;
    }

    protected final String getCertUuid() {
        return this.certUuid;
    }
}
