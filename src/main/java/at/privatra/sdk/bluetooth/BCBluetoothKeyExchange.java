/*
 * The random private exponent lives as long as the instance, and getPublicKey and
 * computeSharedSecret both use it, so one session needs the same instance for both steps. Every
 * output is padded to the group's byteLength.
 */
package at.privatra.sdk.bluetooth;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * One side of a Diffie-Hellman key exchange with a vending machine. Public keys and the shared
 * secret are unsigned big-endian numbers of the group's byte length.
 */
class BCBluetoothKeyExchange {

    private final BCBluetoothKeyGroup group;
    private final BigInteger privateKey;

    BCBluetoothKeyExchange(BCBluetoothKeyGroup group) {
        this.group = group;
        SecureRandom random = new SecureRandom();
        BigInteger key;
        do {
            // Draws a random number with one bit fewer than the prime and retries while it is 0 or
            // 1, so 2 <= key < 2^(n-1) for an n-bit prime.
            key = new BigInteger(group.prime.bitLength() - 1, random);
        } while (key.compareTo(BigInteger.ONE) <= 0);
        this.privateKey = key;
    }

    byte[] getPublicKey() {
        return toBytes(group.generator.modPow(privateKey, group.prime));
    }

    /**
     * @return the shared secret, or null if the peer's key is missing or out of range
     */
    byte[] computeSharedSecret(byte[] peersPublicKey) {
        if (peersPublicKey == null || peersPublicKey.length == 0) {
            return null;
        }
        BigInteger peer = new BigInteger(1, peersPublicKey);
        // Rejects every value at or below 1 and at or above p-1; for example, a peer key of p-1
        // returns null.
        if (peer.compareTo(BigInteger.ONE) <= 0
                || peer.compareTo(group.prime.subtract(BigInteger.ONE)) >= 0) {
            return null;
        }
        return toBytes(peer.modPow(privateKey, group.prime));
    }

    private byte[] toBytes(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[group.byteLength];
        // toByteArray may add a leading sign byte, and copying only the last byteLength bytes
        // drops it. Shorter values are left-padded with zeros.
        int copy = Math.min(raw.length, out.length);
        System.arraycopy(raw, raw.length - copy, out, out.length - copy, copy);
        return out;
    }
}
