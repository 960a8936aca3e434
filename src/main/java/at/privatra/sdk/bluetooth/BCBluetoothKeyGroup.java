/*
 * Each constant parses its hex prime once when the enum is loaded and keeps the prime, the
 * generator and the byte length together for BCBluetoothKeyExchange.
 */
package at.privatra.sdk.bluetooth;

import java.math.BigInteger;

/**
 * Diffie-Hellman groups for the session key exchange (RFC 3526).
 */
enum BCBluetoothKeyGroup {

    /**
     * The 1536-bit MODP group, generator 2.
     */
    GROUP_5("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
            + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
            + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F"
            + "83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA237327FFFFFFFFFFFFFFFF", 2);

    final BigInteger prime;
    final BigInteger generator;
    final int byteLength;

    BCBluetoothKeyGroup(String primeHex, int generator) {
        this.prime = new BigInteger(primeHex, 16);
        this.generator = BigInteger.valueOf(generator);
        // Rounds the bit length up to whole bytes; a 1536-bit prime gives (1536 + 7) / 8 = 192.
        this.byteLength = (prime.bitLength() + 7) / 8;
    }
}
