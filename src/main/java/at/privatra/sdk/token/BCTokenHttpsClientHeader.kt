/*
 * Builds the header map for token HTTPS requests, in one of two modes. In signature mode, a
 * SHA-256 Digest of the body and an HTTP-signature style Authorization value are added. The
 * signature covers the method, path, creation time, host and optional digest, and is signed with a
 * key from the Android keystore. Otherwise a non-blank JWT is sent as a Bearer token. Both modes
 * then add the same locale, device, theme and session headers.
 */
package at.privatra.sdk.token

import at.privatra.sdk.network.BCLog
import android.util.Base64

import at.privatra.sdk.network.BCNetworkUtil

import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.Signature
import java.util.LinkedHashMap
import java.util.Locale

import org.json.JSONObject

/**
 * A BCTokenException from the session is treated as "no header signature", so the caller falls
 * back to the Bearer path.
 */
internal fun BCTokenHttpsClientConfig.isUseHeaderSignature(): Boolean {
    return try {
        session.isUseHeaderSignature()
    } catch (e: BCTokenException) {
        false
    }
}

internal fun BCTokenHttpsClientConfig.getHeader(
    isUseHeaderSignature: Boolean,
    jwtToken: String,
    httpMethod: String,
    endpoint: String?,
    body: LinkedHashMap<String, Any>?
): LinkedHashMap<String, String> {
    val headers = LinkedHashMap<String, String>()
    headers["Accept"] = "application/json"

    // createDigestHeader returns an empty string on failure, so emptiness rather than the flag
    // decides below whether a digest is signed and sent.
    val digest = if (isUseHeaderSignature) createDigestHeader(body) else ""
    // Seconds since epoch, used both in the signed string and in the created= parameter so the two
    // always match.
    val timestamp = System.currentTimeMillis() / 1000

    if (isUseHeaderSignature) {
        val signatureBuilder = StringBuilder().apply {
            append("Signature keyId=")
            append(getCertUuid())
            append(", signature=\"")
        }

        // The digest line is only part of the signed string when a digest could be computed.
        val signatureSrc = if (digest.isEmpty())
            @Suppress("MaxLineLength")
            "(request-target): ${httpMethod.lowercase(Locale.getDefault())} /v1/$endpoint (created): $timestamp host: ${getHost(isUseHeaderSignature)}"
        else
            @Suppress("MaxLineLength")
            "(request-target): ${httpMethod.lowercase(Locale.getDefault())} /v1/$endpoint (created): $timestamp host: ${
                getHost(
                    isUseHeaderSignature
                )
            } digest: $digest"

        @Suppress("TooGenericExceptionCaught")
        val signature = try {
            val ks = KeyStore.getInstance("AndroidKeyStore")
            ks.load(null)
            // If the key is missing, the null cast throws, and the catch below turns this into an
            // empty signature.
            val privateKey = ks.getKey(this.certificateSpec?.clientCertificatePrivateKeyAlias, null) as PrivateKey
            // EC keys use ECDSA and every other key algorithm uses RSA-PSS, both with SHA-512.
            val signature = Signature.getInstance(
                if (privateKey.algorithm == "EC") "SHA512withECDSA" else "SHA512withRSA/PSS"
            )
            signature.initSign(privateKey)
            signature.update(signatureSrc.toByteArray(StandardCharsets.UTF_8))

            Base64.encodeToString(
                signature.sign(),
                Base64.NO_WRAP
            )
        } catch (e: Exception) {
            // On any signing error the Authorization header is still sent, with an empty signature
            // field.
            BCLog.e("BCTokenHttpsClient", "Failed to create signature.", e)
            ""
        }

        signatureBuilder.append(signature)
        signatureBuilder.append("\", algorithm=\"hs2019\", created=")
        signatureBuilder.append(timestamp)
        if (digest.isEmpty())
            signatureBuilder.append(", headers=\"(request-target) (created) host\"")
        else
            signatureBuilder.append(", headers=\"(request-target) (created) host digest\"")

        headers["Authorization"] = signatureBuilder.toString()

        if (digest.isNotEmpty()) {
            headers["Digest"] = digest
        }
    } else {
        if (jwtToken.isNotBlank()) {
            headers["Authorization"] = "Bearer $jwtToken"
        }
    }

    // For example, a locale of de_AT becomes de-AT.
    headers["Accept-Language"] = Locale.getDefault().toString().replace("_", "-")
    headers["X-Sdk-Host"] = sdkHost ?: ""
    headers["X-Device-ID"] = session.getOrCreateDeviceId()
    headers["User-Agent"] = getDeviceInfo()
    // Milliseconds, unlike the seconds used in created=.
    headers["X-Timestamp"] = "${System.currentTimeMillis()}"
    headers["X-Language"] = language.name

    BCNetworkUtil.getCountryCode(context)?.let {
        headers["x-country-code"] = it
    }

    headers["x-theme"] = if (BCDarkMode.isDarkMode(
            context,
            this.appSupportsDarkMode,
            this.forceDarkMode
        )
    ) {
        "dark"
    } else {
        "light"
    }

    headers["x-sdk-session-id"] = session.getSdkSessionId() ?: ""

    return headers
}

/**
 * Builds the SHA-256 digest header value of the given body, or an empty string on failure.
 */
private fun createDigestHeader(dto: LinkedHashMap<String, Any>?): String {
    return try {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.reset()
        // A null body hashes the empty string, and a non-null body hashes its JSONObject
        // serialization in UTF-8.
        val hash = (dto?.let { digest.digest(JSONObject(dto).toString().toByteArray(StandardCharsets.UTF_8)) }
            ?: digest.digest("".toByteArray(StandardCharsets.UTF_8)))
        // The result has the form "sha-256=<base64 hash>" with no line breaks.
        return "sha-256=" + Base64.encodeToString(hash, Base64.NO_WRAP)
    } catch (e: Exception) {
        BCLog.e("BCTokenHttpsClient", "Error while applying hash transformation.")
        ""
    }
}
