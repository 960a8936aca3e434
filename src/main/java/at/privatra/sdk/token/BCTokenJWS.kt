/*
 * Turns a JSON object string into a compact JWS. The JSON is parsed with LONG_OR_DOUBLE so
 * integers are not widened to doubles. A millisecond "timestamp" is added, overwriting any
 * existing one, before the JSON is re-serialized. The payload is signed with ES256 for EC keys or
 * PS256 otherwise, with certUuid as the key ID.
 */
package at.privatra.sdk.token

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.JWSSigner
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.crypto.RSASSASigner
import com.nimbusds.jose.jwk.Curve

internal fun String.toJWS(keyStore: BCTokenKeyHolder, certUuid: String): String {
    val map = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
        .fromJson(this, Map::class.java).toMutableMap()
    map["timestamp"] = System.currentTimeMillis()
    val payLoadJson = map.toJson()

    val jwsSigner: JWSSigner = when (keyStore.isEcKey()) {
        true -> ECDSASigner(keyStore.privateKey, Curve.P_256)
        else -> RSASSASigner(keyStore.privateKey)
    }

    val jwsObject = JWSObject(
        JWSHeader.Builder(if (keyStore.isEcKey()) JWSAlgorithm.ES256 else JWSAlgorithm.PS256).keyID(certUuid)
            .build(),
        Payload(payLoadJson)
    )
    jwsObject.sign(jwsSigner)
    return jwsObject.serialize()
}
