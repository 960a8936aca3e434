/*
 * Base of the typed answers; every field falls back to a default instead of throwing when absent.
 */
package at.privatra.sdk.bluetooth;

import org.json.JSONObject;

/**
 * The status part every answer of the purchase backend carries: <code>status</code> ("ok" or
 * "error"), <code>code</code> and <code>message</code>.
 */
class BCRestResponse {

    private final String status;
    private final int code;
    private final String message;

    BCRestResponse(JSONObject json) {
        // Defaulting to "error" makes an answer without status fail any "ok" check; code -1 and a
        // null message mark absent fields.
        status = json.optString("status", "error"); //$NON-NLS-1$ //$NON-NLS-2$
        code = json.optInt("code", -1); //$NON-NLS-1$
        message = json.optString("message", null); //$NON-NLS-1$
    }

    String getStatus() {
        return status;
    }

    int getCode() {
        return code;
    }

    String getMessage() {
        return message;
    }
}
