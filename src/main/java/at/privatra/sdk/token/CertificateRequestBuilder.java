/*
 * Builds a PEM-encoded PKCS#10 certificate signing request for the key pair in a BCTokenKeyHolder.
 * The subject comes from the certificate stored under a fixed alias in the Android keystore when
 * that lookup works. Otherwise it is a generated CN of random characters followed by a random
 * UUID. The request is signed with the holder's private key, using SHA-256 with ECDSA or RSA
 * according to the key type, then written as PEM text, logged and returned.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.spongycastle.util.io.pem.PemObject;

import java.io.IOException;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Random;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

final class CertificateRequestBuilder {
    private static final char[] CHARSET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456879@$%^&*()!{}[]".toCharArray();

    public static String generateCsr(BCTokenKeyHolder keyHolder) throws BCTokenCryptoOperationException, OperatorCreationException, IOException {
        String cn = UUID.randomUUID().toString();
        // A UUID string has 36 characters, so stringLen = 64 - 39 = 25 random characters, and 3 +
        // 25 + 36 gives the 64-character subject.
        int stringLen = 64 - (cn.length() + 3); // keeps the whole "CN=..." subject at 64 characters
        Random secureRandom = new SecureRandom();
        Random random = new Random();
        char[] result = new char[stringLen];

        for(int i = 0; i < stringLen; i++) {
            // The plain Random is reseeded from SecureRandom at indices 0, 10 and 20, so each run
            // of up to ten characters starts from a fresh seed.
            if (i % 10 == 0) {
                random.setSeed(secureRandom.nextLong());
            }
            result[i] = CHARSET[random.nextInt(CHARSET.length)];
        }

        String seedAvailable = "CN=" + new String(result) + cn;
        X500Principal subject = new X500Principal(seedAvailable);

        // Use the subject of the keystore certificate if there is one; otherwise keep the generated subject.
        try {
            // Any failure here, such as a null certificate for a missing alias or a failed cast,
            // is wrapped by the inner catch and then discarded by the outer one, so the generated
            // subject stays in use.
            try {
                KeyStore keyStoreAndroid = KeyStore.getInstance("AndroidKeyStore");
                keyStoreAndroid.load(null);
                X509Certificate certificateAgregator = (X509Certificate) keyStoreAndroid.getCertificate("at.privatra.sdk.token.BC_TOKEN_X-SIGNED");
                subject = (X500Principal) certificateAgregator.getSubjectDN();
            } catch (Exception e) {
                throw new BCTokenCryptoOperationException("Token SDK: Failed to get subject DN.", e);
            }
        } catch (Exception e) {
        }

        PublicKey pair = keyHolder.getPublicKey2();
        PKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(subject, pair);
        String signatureMethod = keyHolder.isEcKey() ? "SHA256withECDSA" : "SHA256withRSA";
        JcaContentSignerBuilder csBuilder = new JcaContentSignerBuilder(signatureMethod);
        PKCS10CertificationRequest csr = builder.build(csBuilder.build(keyHolder.getPrivateKey()));

        PemObject pemObject = new PemObject("CERTIFICATE REQUEST", csr.getEncoded());
        StringWriter buff = new StringWriter();
        JcaPEMWriter pemWriter = new JcaPEMWriter(buff);
        pemWriter.writeObject(pemObject);
        pemWriter.close();
        buff.close();
        String out = buff.toString();
        BCLog.d("BCTokenHttpsCertificateUtil", "CSR base64: " + out);

        return out;
    }
}
