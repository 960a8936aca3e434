package at.privatra.sdk.token;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies the top-level keys of a JSON header object into a map, looked up by key name.
 */
final class MessageHeader {

	private HashMap headers;

	/**
	 * Instantiate the header and set headers parameters
	 * 
	 * @param headerString
	 *            is the Json message available in the headers
	 * @throws JSONException
	 *             thrown when the object cannot be converted into a Json
	 * @throws InvalidHeaderException
	 *             thrown when the headers are invalid
	 */
	protected MessageHeader(String headerString)
			throws JSONException, InvalidHeaderException {
		// check that the headers are a valid json format
		if (headerString.startsWith("{") == false
				|| headerString.endsWith("}") == false) {
			// Only the first and last characters are checked here; malformed content between them
			// is left for JSONObject to reject with a JSONException.
			throw new InvalidHeaderException(
					"The header json string doesn't have a valid JSON format.");
		}

		headers = new HashMap();

		// convert the headers in a JSON object and copy it in the structure
		// headers variable
		JSONObject payloadAsJson = new JSONObject(headerString);
		Iterator<String> keys = payloadAsJson.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Values are stored as org.json gives them, so nested objects stay JSONObject and a
			// JSON null stays JSONObject.NULL.
			headers.put(key, payloadAsJson.get(key));
		}

	}

	/**
	 * Gets the topic header
	 * 
	 * @return The topic header
	 */
	protected final Object getTopic() {
		// Returns null when the header had no "topic" key; the type depends on the JSON value.
		return headers.get("topic");
	}

}
