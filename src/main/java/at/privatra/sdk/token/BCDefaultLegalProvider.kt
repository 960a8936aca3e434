/*
 * Default legal provider. The URL comes from a system property when it is set, and otherwise from
 * a fixed address. A response that BCLegal.fromJson cannot map fails with an Exception.
 */
package at.privatra.sdk.token

import org.json.JSONException

internal class BCDefaultLegalProvider : BCCustomLegalProvider {
    /** The setting `privatra.legal.url` points it elsewhere (tests: this machine). */
    override fun getLegalUrl(): String {
        return System.getProperty("privatra.legal.url") ?: "https://assets-privatra-sdk.privatra.com/meta.json"
    }

    @Throws(JSONException::class)
    override fun mapLegalUrlResponse(response: String): BCLegal {
        return BCLegal.fromJson(response) ?: throw Exception("Failed to map legal response.")
    }
}
