/*
 * Builds TLS socket factories and contexts for HTTPS requests, optionally presenting a client
 * certificate held in the Android key store. buildKeyManagers loads the certificate and private
 * key named by a BCRestRequestCertificateSpec and wraps them in a key manager that offers only
 * that one alias. getSSLSocketFactory passes its result into a BCRestTLSSocketFactory, and
 * getSSLContext passes it into a TLSv1.2 SSLContext. Without a spec no key managers are built.
 * trustManager returns the platform's default X.509 trust manager.
 */
package at.privatra.sdk.network

import java.io.IOException
import java.net.Socket
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.Principal
import java.security.PrivateKey
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509ExtendedKeyManager
import javax.net.ssl.X509TrustManager

internal class BCRestSSLSocketFactory {

  companion object

  @Suppress("KotlinConstantConditions")
  @Throws(
    NoSuchAlgorithmException::class,
    UnrecoverableKeyException::class,
    KeyStoreException::class,
    IOException::class,
    CertificateException::class
  )
  /**
   * Returns null when no spec is given. Otherwise the certificate and key are read once, with no
   * key password, and captured by the key manager. A missing alias makes the non-null cast throw
   * instead of yielding null.
   */
  private fun buildKeyManagers(certificateSpec: BCRestRequestCertificateSpec?): Array<KeyManager>? {
    if (certificateSpec == null) {
      BCLog.d("BCRestSSLSocketFactory", "No client certificate set.")
      return null
    }
    val ks: KeyStore = KeyStore.getInstance("AndroidKeyStore")
    // The Android key store is loaded with null, since it takes no stream or password.
    ks.load(null)
    val clientCertificate: X509Certificate =
        ks.getCertificate(certificateSpec.clientCertificateAlias) as X509Certificate
    val clientCertificatePrivateKey: PrivateKey =
        ks.getKey(certificateSpec.clientCertificatePrivateKeyAlias, null) as PrivateKey

    // Acts only as a client key manager: it always proposes the spec's alias and reports no server
    // aliases.
    val certificateKeyManager = object : X509ExtendedKeyManager() {
      override fun chooseClientAlias(
        keyType: Array<String>,
        principals: Array<Principal>?,
        socket: Socket
      ): String {
        return certificateSpec.clientCertificateAlias
      }

      override fun chooseServerAlias(
        keyType: String,
        principals: Array<Principal>?,
        socket: Socket
      ): String? {
        return null
      }

      // Ignores alias and always returns the single client certificate as the whole chain.
      override fun getCertificateChain(alias: String): Array<X509Certificate> {
        return arrayOf(clientCertificate)
      }

      override fun getClientAliases(keyType: String, principals: Array<Principal>?): Array<String> {
        return arrayOf(certificateSpec.clientCertificateAlias)
      }

      override fun getServerAliases(keyType: String, principals: Array<Principal>?): Array<String>? {
        return null
      }

      override fun getPrivateKey(alias: String): PrivateKey? {
        // Hands out the private key only for the configured alias; any other alias is logged and
        // gets null.
        if (alias.compareTo(certificateSpec.clientCertificateAlias) == 0) {
          return clientCertificatePrivateKey
        } else {
          BCLog.e("ContentValues", "Failed to load private key with alias $alias")
        }
        return null
      }
    }
    BCLog.d("BCRestSSLSocketFactory", "Loaded client certificate.")

    return arrayOf(certificateKeyManager)
  }

  @Throws(
    CertificateException::class,
    NoSuchAlgorithmException::class,
    KeyStoreException::class,
    IOException::class,
    KeyManagementException::class
  )
  /**
   * Passes null for all three arguments, so no key managers are supplied.
   */
  fun getDefaultSSLSocketFactory(): SSLSocketFactory? {
    return BCRestTLSSocketFactory(null, null, null)
  }

  @Throws(
    CertificateException::class,
    UnrecoverableKeyException::class,
    NoSuchAlgorithmException::class,
    KeyManagementException::class,
    KeyStoreException::class,
    IOException::class
  )
  /**
   * With null trust managers and a null random source, SSLContext.init uses the provider's
   * defaults, so only the key managers depend on the spec.
   */
  fun getSSLContext(certificateSpec: BCRestRequestCertificateSpec?): SSLContext {
    val context = SSLContext.getInstance("TLSv1.2")
    context.init(buildKeyManagers(certificateSpec), null, null)
    return context
  }

  @Throws(
    CertificateException::class,
    UnrecoverableKeyException::class,
    NoSuchAlgorithmException::class,
    KeyManagementException::class,
    KeyStoreException::class,
    IOException::class
  )
  /**
   * Builds a new factory on every call, so the key store is read again for each request that uses
   * it.
   */
  fun getSSLSocketFactory(certificateSpec: BCRestRequestCertificateSpec?): SSLSocketFactory? {
    return BCRestTLSSocketFactory(buildKeyManagers(certificateSpec), null, null)
  }

  /**
   * The default trust manager.
   */
  val trustManager: X509TrustManager?
    @Throws(
      NoSuchAlgorithmException::class,
      CertificateException::class,
      KeyStoreException::class,
      IOException::class
    )
    get() {
      // Initializing with a null KeyStore selects the system default trust store. The first
      // manager is taken and cast to X509TrustManager, and null is returned when the list is
      // empty.
      val factory: TrustManagerFactory = TrustManagerFactory.getInstance(
          TrustManagerFactory.getDefaultAlgorithm())
      factory.init(null as KeyStore?)
      val trustManagers: Array<TrustManager> = factory.trustManagers
      return if (trustManagers != null && trustManagers.size > 0) {
        trustManagers[0] as X509TrustManager
      } else {
        null
      }
    }
}
