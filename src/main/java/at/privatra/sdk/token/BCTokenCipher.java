/*
 * Implements a hybrid scheme: an RSA-wrapped AES key is unwrapped with the holder's private key,
 * and that key then encrypts or decrypts token data with AES. One BCSecurityMode value picks both
 * halves: PKCS1 RSA with AES ECB, or OAEP RSA with AES CBC or GCM. encryptAes writes
 * "base64(iv):base64(ciphertext)" and decryptAes splits that format, so both sides need the same
 * key, mode and token type header.
 */
package at.privatra.sdk.token;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.NoWhenBranchMatchedException;

final class BCTokenCipher {

    /**
     * Decrypts the RSA-wrapped AES key. If customer bytes are given, the key is the
     * SHA-256 digest of the unwrapped bytes followed by the customer bytes.
     */
    protected static SecretKeySpec unwrapAesKey(BCTokenKeyHolder tokenKeyHolder, byte[] aesWrapped, byte[] customer, BCSecurityMode mode)
            throws NoSuchPaddingException, NoSuchAlgorithmException, BCTokenCryptoOperationException, InvalidKeyException, IOException {

        // Only the RSA padding depends on the mode; both OAEP modes unwrap the key in the same
        // way.
        String algorithm;
        switch (mode) {
            case RSA_ECB_PKCS1PADDING_AND_AES_EBC_PKCS7PADDING:
                algorithm = "RSA/ECB/PKCS1Padding";
                break;
            case RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING:
                algorithm = "RSA/ECB/OAEPPadding";
                break;
            case RSA_ECB_OAEPPADDING_AND_AES_GCM_NOPADDING:
                algorithm = "RSA/ECB/OAEPPadding";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        final Cipher cipherRSA = Cipher.getInstance(algorithm);
        cipherRSA.init(Cipher.DECRYPT_MODE, tokenKeyHolder.getPrivateKey());
        // CipherInputStream runs the final RSA step when its input ends, so the loop below
        // receives the whole unwrapped key before read returns -1.
        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(aesWrapped),
                cipherRSA);

        ArrayList<Byte> values = new ArrayList<>();
        int nextByte;

        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte) nextByte);
        }

        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i);
        }

        SecretKeySpec spec;
        // With customer bytes the key is always 32 bytes, so AES-256; without them the unwrapped
        // bytes are used as they are and must already be a valid AES key length.
        if (customer != null) {
            MessageDigest hpDigestSha256 = MessageDigest.getInstance("SHA-256");
            hpDigestSha256.reset();
            hpDigestSha256.update(bytes);
            byte[] aesKeyDecrypted = hpDigestSha256.digest(customer);

            spec = new SecretKeySpec(aesKeyDecrypted, "AES");

        } else {
            spec = new SecretKeySpec(bytes, "AES");
        }

        return spec;
    }

    protected static String encryptAes(SecretKeySpec aesKey, String tokenTypeHeader, byte[] data, BCSecurityMode mode,
                                       @Deprecated byte[] iv)
            throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {

        String algorithm;
        switch (mode) {
            case RSA_ECB_PKCS1PADDING_AND_AES_EBC_PKCS7PADDING:
                algorithm = "AES/ECB/PKCS7Padding";
                break;
            case RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING:
                algorithm = "AES/CBC/PKCS7Padding";
                break;
            case RSA_ECB_OAEPPADDING_AND_AES_GCM_NOPADDING:
                algorithm = "AES/GCM/NoPadding";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        final Cipher cipherAES = Cipher.getInstance(algorithm);
        // In GCM mode the provider chooses a fresh IV at init, and the iv argument is overwritten
        // with it, so the result's prefix carries the IV actually used; the header is
        // authenticated, not encrypted.
        if (mode == BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_GCM_NOPADDING) {
            cipherAES.init(Cipher.ENCRYPT_MODE, aesKey);
            iv = cipherAES.getIV();
            cipherAES.updateAAD(tokenTypeHeader.getBytes(StandardCharsets.UTF_8));

        } else if (mode == BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING) {

            // CBC uses the caller's iv, which must be 16 bytes, the AES block size.
            cipherAES.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));

        } else {
            // ECB takes no IV; the iv argument is still encoded into the prefix but plays no part
            // in encryption.
            cipherAES.init(Cipher.ENCRYPT_MODE, aesKey);
        }

        byte[] cipherText = cipherAES.doFinal(data);
        // A 12-byte IV, for example, becomes 16 Base64 characters before the colon; DEFAULT flags
        // end that part with a line break, which decryptAes skips because it also decodes that
        // part with DEFAULT.
        return Base64.encodeToString(iv, Base64.DEFAULT) + ":" + Base64.encodeToString(cipherText, Base64.NO_WRAP);
    }

    protected static byte[] decryptAes(
            SecretKeySpec aesKey,
            String tokenTypeHeader,
            String cipherText,
            BCSecurityMode mode,
            @Deprecated byte[] iv
    ) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {

        final String b21ElementSeperator = ":";
        final String[] parts = cipherText.split(b21ElementSeperator);
        // With a colon, the first part is the IV; without one, the whole string is ciphertext and
        // the iv argument is used. For "AAAA:BBBB" the IV decodes from "AAAA" and the data from
        // "BBBB"; any parts between the first and last are ignored.
        if (parts.length > 1) {
            iv = Base64.decode(parts[0], Base64.DEFAULT);
        }
        byte[] data = Base64.decode(parts[parts.length - 1], Base64.NO_WRAP);

        String algorithm;
        switch (mode) {
            case RSA_ECB_PKCS1PADDING_AND_AES_EBC_PKCS7PADDING:
                algorithm = "AES/ECB/PKCS7Padding";
                break;
            case RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING:
                algorithm = "AES/CBC/PKCS7Padding";
                break;
            case RSA_ECB_OAEPPADDING_AND_AES_GCM_NOPADDING:
                algorithm = "AES/GCM/NoPadding";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        final Cipher cipherAES = Cipher.getInstance(algorithm);
        if (mode == BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_GCM_NOPADDING) {
            final int TAG_LENGTH = 128;
            // The 128-bit tag and the header must match what encryptAes used; otherwise doFinal
            // throws instead of returning data.
            cipherAES.init(Cipher.DECRYPT_MODE, aesKey, new GCMParameterSpec(TAG_LENGTH, iv));
            cipherAES.updateAAD(tokenTypeHeader.getBytes(StandardCharsets.UTF_8));

        } else if (mode == BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING) {

            cipherAES.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));

        } else {
            cipherAES.init(Cipher.DECRYPT_MODE, aesKey);
        }

        return cipherAES.doFinal(data);
    }


}
