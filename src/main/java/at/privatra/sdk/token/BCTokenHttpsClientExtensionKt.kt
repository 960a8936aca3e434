/*
 * Runs synchronous REST calls for the token client. The GET and POST wrappers delegate to
 * performRequest, which chooses the host and signing, builds headers, sends the request and maps
 * the response. Public requests send no JWT, use the header-signature host form with unsigned
 * headers, and go through requestSync. Other requests carry the session JWT and go through
 * requestSecureSync. Success codes return the body; any other status throws
 * BCRestHttpRequestException.
 */
@file:JvmName("BCTokenHttpsClientExtensionKt")

package at.privatra.sdk.token

import at.privatra.sdk.network.BCRestHttpRequestException
import at.privatra.sdk.network.BCRestRequest
import at.privatra.sdk.network.BCRestRequestMethod

import java.net.HttpURLConnection

import org.json.JSONException
import org.json.JSONObject

private fun BCTokenHttpsClientConfig.performRequest(
        requestMethod: BCRestRequestMethod,
        stringEndpoint: String,
        headerParams: Map<String, String>?,
        bodyParams: LinkedHashMap<String, Any>?,
        isPublic: Boolean
): String? {
    var sessionToken: String? = ""

    if (!isPublic) {
        sessionToken = session.getJwtToken()
    }

    // For public calls, the host is always built as if header signatures were on, so "-api" is
    // stripped, while the headers below stay unsigned.
    val useHeaderSignature = if (isPublic) {
        true
    } else {
        isUseHeaderSignature()
    }
    val host = getHost(useHeaderSignature)

    // Resets the shared template's root URL before each request, because the host can differ per
    // call.
    setApiHost(host)

    val isSigned = if (isPublic) {
        false
    } else {
        isUseHeaderSignature()
    }
    // For public calls, sessionToken stays the empty string set above.
    val headers = getHeader(
            isUseHeaderSignature = isSigned,
            jwtToken = sessionToken!!,
            httpMethod = requestMethod.name,
            endpoint = stringEndpoint,
            body = bodyParams
    )

    // Caller headers are applied after getHeader, so they override computed headers with the same
    // key.
    if (headerParams != null) {
        headerParams.forEach {
            headers.put(it.key, it.value)
        }
    }

    val requestSpec = BCRestRequest(stringEndpoint, requestMethod, headers, bodyParams as LinkedHashMap<String, Any?>?, certificateSpec)
    val response = if (isPublic) {
        restTemplate.requestSync(requestSpec)
    } else {
        restTemplate.requestSecureSync(requestSpec)
    }

    // A null response is reported as code -1, so callers handle a single exception type.
    if (response == null) {
        throw BCRestHttpRequestException(-1, "Received REST response was null.")
    }

    // Only 200, 201 and 204 count as success; the returned body may still be null.
    return when (response.responseCode) {
        HttpURLConnection.HTTP_OK,
        HttpURLConnection.HTTP_CREATED,
        HttpURLConnection.HTTP_NO_CONTENT -> response.responseBody
        else -> {
            // The error text prefers errors[0].code from a JSON body, so
            // {"errors":[{"code":"X1"}]} gives "X1"; without it, the HTTP response message is
            // used.
            var errorCode: String? = null

            try {
                // get error code from response JSON, if possible
                response.responseBody?.let {
                    val jsonObject = JSONObject(it)

                    if (!jsonObject.isNull("errors")) {
                        val errors = jsonObject.getJSONArray("errors")

                        if (errors.length() > 0) {
                            val error = errors.getJSONObject(0)

                            if (!error.isNull("code")) {
                                errorCode = error.getString("code")
                            }
                        }
                    }
                }
            } catch (exception: JSONException) {
                // the responseBody does not contain a valid JSON, ignore it
            }

            throw BCRestHttpRequestException(response.responseCode, errorCode ?: response.responseMessage)
        }
    }
}

/**
 * Only GET can be public, which skips the session JWT and uses requestSync.
 */
@Throws(BCRestHttpRequestException::class)
internal fun BCTokenHttpsClientConfig.executeGetRequest(
        url: String, headerParams: Map<String, String>? = null,
        isPublic: Boolean = false
): String? {
    return performRequest(
            BCRestRequestMethod.GET,
            url,
            headerParams,
            null,
            isPublic
    )
}

/**
 * POSTs are always sent as non-public, so they carry the session JWT and use requestSecureSync.
 */
@Throws(BCRestHttpRequestException::class)
internal fun BCTokenHttpsClientConfig.executePostRequest(
        url: String,
        headerParams: Map<String, String>? = null,
        params: LinkedHashMap<String, Any>? = null
): String? {
    return performRequest(
            BCRestRequestMethod.POST,
            url,
            headerParams,
            params,
            false
    )
}
