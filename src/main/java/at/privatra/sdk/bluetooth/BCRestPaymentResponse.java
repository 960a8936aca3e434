/*
 * Parses the payment endpoint's answer on top of the common status fields.
 */
package at.privatra.sdk.bluetooth;

import org.json.JSONObject;

/**
 * The backend's answer to a confirmed payment: the vend command for the machine (Base64).
 */
class BCRestPaymentResponse extends BCRestResponse {

    private final String transactionId;
    private final String payload;

    BCRestPaymentResponse(JSONObject json) {
        super(json);
        transactionId = json.optString("transaction_id", null); //$NON-NLS-1$
        // A missing payload becomes an empty string, never null; a missing transaction_id stays
        // null.
        payload = json.optString("payload", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    String getTransactionId() {
        return transactionId;
    }

    String getPayload() {
        return payload;
    }
}
