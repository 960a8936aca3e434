/*
 * Carries one confirmation request to the payment callback: token, amount, currency code and
 * symbol, merchant name and tip settings. WebSocketConnection fills it from approve messages, with
 * tipHints null when none were sent, and from merchant token requests, with acceptTips false and
 * tipHints null. The tipHints array reference is stored and returned as is.
 */
package at.privatra.sdk.token;

final class TokenTypeSpec {

    public int[] getTipHints() {
        return tipHints;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public boolean isAcceptTips() {
        return acceptTips;
    }

    private String token;
    private int amount;
    private String currency;
    private String currencySymbol;

    protected String getCurrency() {
        return currency;
    }

    protected String getCurrencySymbol() {
        return currencySymbol;
    }

    public int getAmount() {
        return amount;
    }

    public String getToken() {
        return token;
    }

    private String merchantName;
    private boolean acceptTips;
    private int[] tipHints;

    public TokenTypeSpec(String token, int amount, String currency, String currencySymbol, String merchantName, boolean acceptTips, int[] tipHints) {
        this.token = token;
        this.amount = amount;
        this.currency = currency;
        this.currencySymbol = currencySymbol;
        this.merchantName = merchantName;
        this.acceptTips = acceptTips;
        this.tipHints = tipHints;
    }
}
