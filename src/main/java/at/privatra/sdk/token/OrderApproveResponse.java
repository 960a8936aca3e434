/*
 * Adds two optional strings, barcode and code, to what JwtResponse reads from the same response;
 * the body is parsed a second time here, after super(response), and each field stays null when the
 * body is null or its key is absent or JSON null.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class OrderApproveResponse extends JwtResponse {

    private String barcode;
    private String code;

    protected String getBarcode() {
        return barcode;
    }

    protected String getCode() {
        return code;
    }

    protected OrderApproveResponse(BCRestResponse response) throws JSONException {
        super(response);

        // Barcode is optional
        if (response.getResponseBody() != null) {
            JSONObject rspBody = new JSONObject(response.getResponseBody());
            if (!rspBody.isNull("barcode")) {
                this.barcode = rspBody.getString("barcode");
            }
            if (!rspBody.isNull("code")) {
                this.code = rspBody.getString("code");
            }
        }
    }
}
