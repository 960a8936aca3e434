/*
 * Tracks when a message parsed from JSON expires, by an absolute expires_on time in seconds and by
 * a limit on how often it has been fetched. A zero or missing value switches the matching limit
 * off. A missing fetched field makes the constructor throw JSONException.
 */
package at.privatra.sdk.token;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExpiringMessage {
    private long expiresOn;
    private int expiresAfter;
    private int fetched;

    protected ExpiringMessage(JSONObject json) throws JSONException {
        json.optString("url");
        json.optString("target");
        json.optString("message");
        json.optString("bg_color");
        json.optString("color");
        String iconUrl = json.optString("icon_url");
        if (!iconUrl.equalsIgnoreCase("null")) {
            iconUrl.length();
        }
        String iconData = json.optString("icon_data");
        if (!iconData.equalsIgnoreCase("null")) {
            iconData.length();
        }
        // A missing or non-numeric expires_on becomes 0, so only the fetch limit can then apply.
        try {
            this.expiresOn = json.getLong("expires_on");
        } catch (JSONException e) {
            this.expiresOn = 0L;
        }
        try {
            this.expiresAfter = json.getInt("expires_after");
        } catch (JSONException e) {
            this.expiresAfter = 0;
        }
        this.fetched = json.getInt("fetched");
    }

    protected final void incrementFetched() {
        this.fetched++;
    }

    protected final int getFetched() {
        return this.fetched;
    }

    protected final boolean isExpired() {
        // expiresOn is given in seconds
        if (this.expiresOn > 0 && System.currentTimeMillis() > this.expiresOn * 1000) {
            return true;
        }
        int i = this.expiresAfter;
        // E.g. with expires_after 3, fetched 2 is live, and after incrementFetched brings it to 3
        // the message is expired.
        return i > 0 && this.fetched >= i;
    }
}
