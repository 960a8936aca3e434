/*
 * Contract for supplying the legal metadata URL and turning its response text into a BCLegal.
 */
package at.privatra.sdk.token

import java.io.Serializable
import org.json.JSONException

interface BCCustomLegalProvider : Serializable {
    fun getLegalUrl(): String

    @Throws(JSONException::class)
    fun mapLegalUrlResponse(response: String): BCLegal
}
