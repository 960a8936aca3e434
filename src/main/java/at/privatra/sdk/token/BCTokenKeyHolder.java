/*
 * Owns one key pair in the Android Keystore under a given alias, created on construction when
 * missing: EC on secp256r1 or RSA 2048, each with a self-signed certificate valid for 30 years.
 * Each operation loads the AndroidKeyStore afresh, and most wrap any failure in
 * BCTokenCryptoOperationException. getPublicKey2 regenerates the pair when its certificate has
 * gone missing, and isEcKey reads the algorithm from that certificate. The static methods store
 * server CA certificates and a client certificate under their own fixed aliases in the same
 * keystore.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.security.auth.x500.X500Principal;

@SuppressWarnings({ "unused" })
final class BCTokenKeyHolder {
    // Note: set via ensureKeyPair when a new key pair is generated
    private boolean useEcKey;

    // Keystore alias of the pair; it is also the certificate subject CN and the source of the
    // certificate serial number.
    private final String alias;

    // preferEc only matters when no entry exists under the alias yet; an existing pair is kept as
    // it is.
    protected BCTokenKeyHolder(Context context, String alias, boolean preferEc) throws BCTokenCryptoOperationException {
        this.alias = alias;

        ensureKeyPair(alias, false, preferEc);
    }

    /**
     * @throws BCTokenCryptoOperationException
     * @param recreateEvenIfOfSameAlg If true, even if a key pair with this alias already exists, it will be deleted
     *                                and re-generated using the chosen algorithm
     * @param preferEc Indicates whether new keys should be generated using EC or RSA.
     */
    private void ensureKeyPair(String alias, boolean recreateEvenIfOfSameAlg, boolean preferEc) throws BCTokenCryptoOperationException {
        try {
            // Regenerates when forced or when the alias is absent; the entry is deleted first so
            // that a forced call replaces the old pair.
            if (recreateEvenIfOfSameAlg || !hasKeyAlias(alias)) {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                keyStore.deleteEntry(alias);

                generateKeyPair(preferEc);

                // Success is checked by looking the alias up again; the exception thrown here is
                // caught below and rethrown wrapped as a key store initialization failure.
                if (!hasKeyAlias(alias)) {
                    throw new BCTokenCryptoOperationException("Token SDK: Failed to generate new key pair.");
                }

                // Recorded only when a pair is generated here; when an existing pair is found at
                // construction, the flag keeps its default false and isEcKey relies on the
                // certificate instead.
                useEcKey = preferEc;

                BCLog.d("BCTokenSecureKeyStore", "Token SDK: Generated new key pair.");
            }
        } catch(Exception ex) {
            throw new BCTokenCryptoOperationException("Token SDK: Failed to initialize key store.", ex);
        }
    }

    // The public key is taken from the certificate stored with the pair.
    protected final PublicKey getPublicKey2() throws BCTokenCryptoOperationException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            Certificate cert = keyStore.getCertificate(alias);

            if (cert == null) {
                // The certificate is missing: delete the key pair if it exists and generate a new one
                ensureKeyPair(alias, true, useEcKey);

                // After regeneration the certificate is fetched again under the same alias.
                return keyStore.getCertificate(alias).getPublicKey();
            }

            return cert.getPublicKey();
        } catch(Exception ex) {
            throw new BCTokenCryptoOperationException("Token SDK: Failed to get public key.", ex);
        }
    }

    protected final boolean isEcKey() {
        // Checks the stored certificate; falls back to the last generation choice if it can't be read
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // A signature algorithm name such as SHA256withECDSA contains EC, while SHA256withRSA
            // does not.
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
            String sigAlg = cert.getSigAlgName();
            return sigAlg.contains("EC");
        } catch(Exception ex) {
            // Any failure, including a missing certificate, falls back to the flag from the last
            // generation.
            return useEcKey;
        }
    }

    // Parses the string's UTF-8 bytes as one X.509 certificate and stores it as a
    // trusted-certificate entry under the fixed client alias, overwriting an earlier certificate
    // there.
    protected static void setClientCertificate(String certString)
            throws BCTokenCryptoOperationException {
        try {
            ByteArrayInputStream certInput = new ByteArrayInputStream(certString.getBytes(StandardCharsets.UTF_8));
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(certInput);

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.setCertificateEntry("at.privatra.sdk.token.BC_TOKEN_X-SIGNED", cert);

            BCLog.d("BCTokenSecureKeyStore", "Token SDK: Set new client certificate.");
        } catch (Exception ex) {
            throw new BCTokenCryptoOperationException("Token SDK: Failed to set client certificate.", ex);
        }
    }

    // Any keystore error counts as absent, so ensureKeyPair then tries to generate a pair.
    protected static boolean hasKeyAlias(String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            return keyStore.containsAlias(alias);
        } catch(Exception ex) {
            return false;
        }
    }

    // The RSA generator obtained first is replaced when useEc is true. Both branches create the
    // key under alias with a self-signed certificate using the same subject, serial and validity
    // window, from now to 30 years ahead.
    private void generateKeyPair(boolean useEc) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, SignatureException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

        Calendar now = new GregorianCalendar();
        Calendar valid = new GregorianCalendar();
        valid.add(Calendar.YEAR, 30);

        // Derived from alias.hashCode, so the same alias gives the same serial on every
        // generation.
        BigInteger serial = BigInteger.valueOf(Math.abs(alias.hashCode()));
        X500Principal subject = new X500Principal("CN=" + alias);

        if (useEc) {
            keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");

            // EC keys may only sign and verify, with no digest, SHA-256 or SHA-512.
            KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY);

            spec.setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_NONE, KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setKeySize(256);

            spec
                    .setCertificateSubject(subject)
                    .setCertificateSerialNumber(serial)
                    .setCertificateNotBefore(now.getTime())
                    .setCertificateNotAfter(valid.getTime());

            keyPairGenerator.initialize(spec.build());
        } else {
            // RSA keys additionally allow encryption and decryption with PKCS#1 or OAEP padding,
            // and sign with PKCS#1 padding.
            KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY);

            spec.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1, KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setDigests(KeyProperties.DIGEST_SHA1, KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512, KeyProperties.DIGEST_NONE)
                    .setKeySize(2048);

            spec
                    .setCertificateSubject(subject)
                    .setCertificateSerialNumber(serial)
                    .setCertificateNotBefore(now.getTime())
                    .setCertificateNotAfter(valid.getTime());

            keyPairGenerator.initialize(spec.build());
        }

        keyPairGenerator.generateKeyPair();
    }

    // Android Keystore entries take no password, hence null; KeyStore.getKey returns null when the
    // alias has no key.
    protected final PrivateKey getPrivateKey() throws BCTokenCryptoOperationException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            return (PrivateKey) keyStore.getKey(alias, null);
        } catch(Exception ex) {
            throw new BCTokenCryptoOperationException("Token SDK: Failed to get private key.", ex);
        }
    }

    // Both certificates are parsed before anything is written, and both streams are closed even
    // when parsing fails. The current CA replaces its entry; the old CA entry is written only when
    // oldCaStream is given, and any existing one is left in place otherwise.
    protected static void setServerCertificates(InputStream caStream, InputStream oldCaStream)
            throws BCTokenCryptoOperationException {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

            X509Certificate currentCert;
            X509Certificate oldCert = null;

            try {
                currentCert = (X509Certificate) certFactory.generateCertificate(caStream);
                BCLog.d("BCTokenSecureKeyStore", "Token SDK: at.privatra.sdk.token.BC_TOKEN_CA=" + currentCert.getSubjectDN());

                if (oldCaStream != null) {
                    oldCert = (X509Certificate) certFactory.generateCertificate(oldCaStream);
                    BCLog.d("BCTokenSecureKeyStore", "Token SDK: at.privatra.sdk.token.BC_TOKEN_CA-Old=" + oldCert.getSubjectDN());
                }
            } finally {
                caStream.close();

                if (oldCaStream != null) {
                    oldCaStream.close();
                }
            }

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            keyStore.setCertificateEntry("at.privatra.sdk.token.BC_TOKEN_CA", currentCert);

            if (oldCert != null) {
                keyStore.setCertificateEntry("at.privatra.sdk.token.BC_TOKEN_CA-Old", oldCert);
            }

            BCLog.d("BCTokenSecureKeyStore", "Token SDK: Refreshed server certificates.");
        } catch(Exception ex) {
            throw new BCTokenCryptoOperationException("Token SDK: Failed to set server certificate.", ex);
        }
    }
}
