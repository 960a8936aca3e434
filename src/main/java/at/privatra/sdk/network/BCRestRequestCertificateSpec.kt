/*
 * Names the Android key store aliases of a client certificate and its private key.
 */
package at.privatra.sdk.network

class BCRestRequestCertificateSpec(
  val clientCertificateAlias: String,
  val clientCertificatePrivateKeyAlias: String
)
