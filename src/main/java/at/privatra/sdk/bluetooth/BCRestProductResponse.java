/*
 * Used for every answer from the selection, machine_selection and status endpoints, so fields
 * absent from a status answer simply keep their defaults.
 */
package at.privatra.sdk.bluetooth;

import org.json.JSONObject;

/**
 * The backend's answer to a selected product: the transaction it opened and what it costs
 * (amount in minor units).
 */
class BCRestProductResponse extends BCRestResponse {

    private final String transactionId;
    private final String orderNumber;
    private final String productName;
    private final int amount;
    private final String currency;

    BCRestProductResponse(JSONObject json) {
        super(json);
        transactionId = json.optString("transaction_id", null); //$NON-NLS-1$
        orderNumber = json.optString("order_number", null); //$NON-NLS-1$
        productName = json.optString("product_name", null); //$NON-NLS-1$
        // Missing text fields are null and a missing amount is 0; optInt also accepts a numeric
        // string, so "150" yields 150.
        amount = json.optInt("amount", 0); //$NON-NLS-1$
        currency = json.optString("currency", null); //$NON-NLS-1$
    }

    String getTransactionId() {
        return transactionId;
    }

    String getOrderNumber() {
        return orderNumber;
    }

    String getProductName() {
        return productName;
    }

    int getAmount() {
        return amount;
    }

    String getCurrency() {
        return currency;
    }
}
