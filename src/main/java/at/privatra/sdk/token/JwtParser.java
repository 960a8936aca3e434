/*
 * Parses a three-part JWT string: the Base64url header must decode to a JSON object, and the
 * decoded payload text goes to MessageHeader, which getPayload returns. JSON errors from header or
 * payload become InvalidHeaderException.
 */
package at.privatra.sdk.token;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

final class JwtParser {
    private MessageHeader payload;

    protected JwtParser(String jwtToken) throws InvalidHeaderException {
        // split drops trailing empty strings, so "a.b." gives two parts and is rejected, just like
        // a token with extra dots.
        String[] tokenParts = jwtToken.split("\\.");
        if (tokenParts.length != 3) {
            throw new InvalidHeaderException("Invalid number of token parts.");
        }

        try {
            byte[] headerBytes = Base64.decode(tokenParts[0], Base64.URL_SAFE);
            String headerJsonBody = new String(headerBytes, StandardCharsets.UTF_8);
            // Rejects decoded text that is not shaped as a JSON object before JSONObject parses
            // it.
            if (!(headerJsonBody.startsWith("{") && headerJsonBody.endsWith("}"))) {
                throw new InvalidHeaderException("The header json string doesn't have a valid JSON format.");
            }

            JSONObject headerObject = new JSONObject(headerJsonBody);

            // header fields are read but their values are not checked
            if (!headerObject.isNull("typ")) {
                headerObject.getString("typ");
            }

            if (!headerObject.isNull("alg")) {
                headerObject.getString("alg");
            }

            byte[] payloadBytes = Base64.decode(tokenParts[1], Base64.URL_SAFE);
            String payloadJsonBody = new String(payloadBytes, StandardCharsets.UTF_8);
            this.payload = new MessageHeader(payloadJsonBody);
        } catch (JSONException e) {
            // A malformed Base64 part makes Base64.decode throw IllegalArgumentException, which is
            // not caught here and reaches the caller unchanged.
            throw new InvalidHeaderException("Failed to decode JWT header and/or payload.");
        }

        String jwtHeaderAndPayload = tokenParts[0] + "." + tokenParts[1];
        jwtHeaderAndPayload.getBytes(StandardCharsets.UTF_8);

        byte[] signatureBytes = Base64.decode(tokenParts[2], Base64.URL_SAFE);
    }

    protected final MessageHeader getPayload() {
        return payload;
    }
}
