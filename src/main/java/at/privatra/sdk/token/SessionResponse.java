/*
 * Parses a session JSON response body after the JwtResponse constructor has run: the offline
 * barcode list, the unread message count, the fields of the current code nested under current, and
 * a web view URL. Each key is read only when it is present and not JSON null. Missing values
 * therefore stay null, or 0 for the count, and a null body leaves every field at its default.
 * Malformed JSON raises JSONException.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCRestResponse;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unused", "CanBeFinal", "FieldCanBeLocal" })
final class SessionResponse extends JwtResponse {
    /**
     * Number of unread messages
     */
    private int unreadMessages;

    /**
     * Short code of the current code
     */
    private String shortcode;

    /**
     * Barcode of the current code
     */
    private String barcode;

    /**
     * Validity end of the current code
     */
    private String validUntil;

    /**
     * Type of the current code
     */
    private String codeType;

    /**
     * Offline barcodes
     */
    private LinkedList<BCTokenDtoBarcodeResponse> offlineCodes;

    /**
     * URL for a web view
     */
    private String webviewUrl;

    protected SessionResponse(BCRestResponse restResponse) throws JSONException, TokenWrapperException {
        super(restResponse);

        if (restResponse.getResponseBody() != null) {
            JSONObject object = new JSONObject(restResponse.getResponseBody());

            // The array is turned back into JSON text and handed to fromJsonArray, which builds
            // the LinkedList of BCTokenDtoBarcodeResponse.
            if (!object.isNull("offline")) {
                String offline = object.getJSONArray("offline").toString();

                offlineCodes = BCTokenJsonExtensionsKt.fromJsonArray(offline, BCTokenDtoBarcodeResponse.class);
            }

            if (!object.isNull("unread_messages")) {
                unreadMessages = object.getInt("unread_messages");
            }

            // A current object lacking all four keys leaves all four fields null, just as a
            // missing current does.
            if (!object.isNull("current")) {
                JSONObject card = object.getJSONObject("current");

                if (!card.isNull("shortcode")) {
                    shortcode = card.getString("shortcode");
                }

                if (!card.isNull("barcode")) {
                    barcode = card.getString("barcode");
                }

                if (!card.isNull("valid_until")) {
                    validUntil = card.getString("valid_until");
                }

                if (!card.isNull("code_type")) {
                    codeType = card.getString("code_type");
                }
            }

            if (!object.isNull("webview_url")) {
                webviewUrl = object.getString("webview_url");
            }
        }
    }

    protected final String getBarcode() {
        return barcode;
    }

    protected final String getCodeType() {
        return codeType;
    }

    protected final LinkedList<BCTokenDtoBarcodeResponse> getOfflineCodes() {
        return offlineCodes;
    }

    protected final String getWebviewUrl() {
        return webviewUrl;
    }

    protected final String getShortcode() {
        return shortcode;
    }

    protected final int getUnreadMessages() {
        return unreadMessages;
    }

    protected final String getValidUntil() {
        return validUntil;
    }
}
