/*
 * Wraps a TLS SSLSocketFactory built once in the constructor and routes every createSocket
 * overload through enableTls, so no socket leaves with older protocols enabled. Cipher-suite
 * queries go straight to the wrapped factory.
 */
package at.privatra.sdk.network

import java.net.InetAddress
import java.net.Socket
import java.security.SecureRandom
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

/**
 * Socket factory over a TLS context built from the given key managers (client certificate),
 * trust managers and random source (null = platform default); every socket it makes has TLS 1.2
 * (and 1.3 where the platform has it) enabled.
 */
class BCRestTLSSocketFactory(
    keyManagers: Array<KeyManager>?,
    trustManagers: Array<TrustManager>?,
    random: SecureRandom?
) : SSLSocketFactory() {

    /**
     * Built once per factory instance; every socket it makes shares this context.
     */
    private val delegate: SSLSocketFactory = SSLContext.getInstance("TLS").apply {
        init(keyManagers, trustManagers, random)
    }.socketFactory

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * Layers TLS over an already connected socket, such as one through a proxy.
     */
    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket =
        enableTls(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(): Socket = enableTls(delegate.createSocket())

    override fun createSocket(host: String?, port: Int): Socket =
        enableTls(delegate.createSocket(host, port))

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
        enableTls(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress?, port: Int): Socket =
        enableTls(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
        enableTls(delegate.createSocket(address, port, localAddress, localPort))

    /**
     * Enables only protocols that are both wanted and supported: a platform offering TLSv1,
     * TLSv1.1 and TLSv1.2 ends up with just TLSv1.2. Plain sockets are returned unchanged.
     */
    private fun enableTls(socket: Socket): Socket {
        if (socket is SSLSocket) {
            val wanted = setOf("TLSv1.2", "TLSv1.3")
            // Set on a fresh socket before any handshake, so the restriction applies from the
            // first connection.
            socket.enabledProtocols = socket.supportedProtocols.filter { it in wanted }.toTypedArray()
        }
        return socket
    }
}
