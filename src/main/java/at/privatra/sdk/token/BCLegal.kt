package at.privatra.sdk.token

import org.json.JSONException
import org.json.JSONObject

/**
 * Data class representing legal information consisting of the URLs of the terms and conditions and the data privacy
 * policy document as well as the version number
 */
data class BCLegal(
	val version: Int,
	val termsAndConditionsUrl: String,
	val dataPrivacyUrl: String
) {

	/**
	 * Writes the nested shape that fromJson reads back: version at the top level, both URLs inside
	 * a "legal" object.
	 */
	fun toJson(): String {
		val legalObj = JSONObject().apply {
			put("terms_and_conditions_url", termsAndConditionsUrl)
			put("data_privacy_url", dataPrivacyUrl)
		}
		return JSONObject().apply {
			put("version", version)
			put("legal", legalObj)
		}.toString()
	}

	companion object {
		/**
		 * Create a [BCLegal] object from a Json string
		 * @param json The Json string
		 */
		@Throws(JSONException::class)
		@JvmStatic
		fun fromJson(json: String?): BCLegal? {
			json ?: return null

			val obj = JSONObject(json)
			val legalObj = obj.getJSONObject("legal")

			// A missing version becomes 0 and missing URLs become empty strings; only a missing
			// "legal" object throws JSONException.
			val version = obj.optInt("version")
			val termsAndConditionsUrl = legalObj.optString("terms_and_conditions_url")
			val dataPrivacyUrl = legalObj.optString("data_privacy_url")


			return BCLegal(version, termsAndConditionsUrl, dataPrivacyUrl)
		}

		@JvmStatic
		fun fromSdkHostConfigJson(json: String?): BCLegal? {
			json ?: return null

			val obj = JSONObject(json)
			val legalObj = obj.getJSONObject("legal")

			val dataPrivacyObj = legalObj.getJSONObject("data_privacy")
			// The data privacy version becomes the version of the whole BCLegal; the terms and
			// conditions version is ignored.
			val (dataPrivacyVersion, dataPrivacyUrl) = with(dataPrivacyObj) { optInt("version") to optString("url") }

			var termsAndConditionsUrl = legalObj.getJSONObject("terms_and_conditions").optString("url")
			// A JSON null can come back from optString as the text "null", so that text is treated
			// like a missing URL.
			if (termsAndConditionsUrl == null || termsAndConditionsUrl.isBlank() || termsAndConditionsUrl == "null") {
				termsAndConditionsUrl = ""
			}

			// The data privacy URL is required: without it the whole result is null and callers
			// fall back to the default provider.
			return if (dataPrivacyUrl.isNotBlank() && dataPrivacyUrl != "null") {
				BCLegal(dataPrivacyVersion, termsAndConditionsUrl, dataPrivacyUrl)
			} else null
		}
	}

}
