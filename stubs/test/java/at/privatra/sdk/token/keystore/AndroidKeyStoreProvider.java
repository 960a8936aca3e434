/* Stand-in for the device's "AndroidKeyStore" JCA provider, which the JVM under Robolectric lacks: an in-memory
 * KeyStore plus the KeyPairGenerator (RSA, EC) and KeyGenerator (AES) that take a KeyGenParameterSpec and store what
 * they make under its alias, as the device does (a key pair with a self-signed certificate). Keys are plain software
 * keys, so the platform's Cipher and Signature use them. The harness calls install() before the engine runs. */
package at.privatra.sdk.token.keystore;

import android.security.keystore.KeyGenParameterSpec;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A generator writes each key it makes into the static alias map, and every Store instance reads
 * and edits that same map, so a key made in one place is visible through any KeyStore; install()
 * empties the map along with re-registering the provider.
 */
public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    /** The device's store: alias → entry, shared by every KeyStore instance as on the device. */
    static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    static final class Entry {
        final Key key;
        final Certificate[] chain;
        final Date created = new Date();

        Entry(Key key, Certificate[] chain) {
            this.key = key;
            this.chain = chain;
        }
    }

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android keystore");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", PairGenerator.Rsa.class.getName());
        put("KeyPairGenerator.EC", PairGenerator.Ec.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Registers a fresh, empty keystore under the name "AndroidKeyStore" (a new device). */
    public static void install() {
        Security.removeProvider(NAME);
        ENTRIES.clear();
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null || e.chain == null ? null : e.chain.clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null || e.chain == null || e.chain.length == 0 ? null : e.chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Entry(key, chain));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            // Throws UnsupportedOperationException here, whereas the Android keystore refuses
            // encoded keys with a KeyStoreException.
            throw new UnsupportedOperationException("encoded keys are not imported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            ENTRIES.put(alias, new Entry(null, new Certificate[]{cert}));
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            Entry e = ENTRIES.get(alias);
            return e != null && e.key != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            Entry e = ENTRIES.get(alias);
            return e != null && e.key == null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
                if (e.getValue().chain != null && e.getValue().chain.length > 0 && e.getValue().chain[0].equals(cert)) {
                    return e.getKey();
                }
            }
            return null;
        }

        /** As on the device, entries are read without a password. */
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            Entry e = ENTRIES.get(alias);
            if (e == null) {
                return null;
            }
            if (e.key instanceof PrivateKey) {
                return new KeyStore.PrivateKeyEntry((PrivateKey) e.key, e.chain);
            }
            if (e.key instanceof SecretKey) {
                return new KeyStore.SecretKeyEntry((SecretKey) e.key);
            }
            return new KeyStore.TrustedCertificateEntry(e.chain[0]);
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the Android keystore is not written to a stream");
        }

        /**
         * Any stream is accepted and ignored, unlike the Android keystore, which rejects a
         * non-null stream and expects load(null).
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // the store lives in memory for the whole run
        }
    }

    /** Makes a software key pair and stores it under the spec's alias with a self-signed certificate. */
    public abstract static class PairGenerator extends KeyPairGeneratorSpi {
        private final String algorithm;
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        PairGenerator(String algorithm) {
            this.algorithm = algorithm;
        }

        public static final class Rsa extends PairGenerator {
            public Rsa() {
                super("RSA");
            }
        }

        public static final class Ec extends PairGenerator {
            public Ec() {
                super("EC");
            }
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the Android keystore needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            this.spec = (KeyGenParameterSpec) params;
            this.random = random != null ? random : new SecureRandom();
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
                if (spec.getAlgorithmParameterSpec() != null) {
                    generator.initialize(spec.getAlgorithmParameterSpec(), random);
                } else {
                    generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : ("EC".equals(algorithm) ? 256 : 2048), random);
                }
                KeyPair pair = generator.generateKeyPair();
                X500Name subject = X500Name.getInstance(spec.getCertificateSubject().getEncoded());
                BigInteger serial = spec.getCertificateSerialNumber();
                X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                        new JcaX509v3CertificateBuilder(subject, serial, spec.getCertificateNotBefore(),
                                spec.getCertificateNotAfter(), subject, pair.getPublic())
                                .build(new JcaContentSignerBuilder("EC".equals(algorithm) ? "SHA256withECDSA" : "SHA256withRSA")
                                        .build(pair.getPrivate())));
                // Only the alias, key size, algorithm parameters and certificate fields of the
                // spec are used; the purposes, digests, paddings and user-authentication settings
                // are ignored, so the key works for any operation, unlike the device, which
                // restricts it to what the spec allows.
                ENTRIES.put(spec.getKeystoreAlias(), new Entry(pair.getPrivate(), new Certificate[]{cert}));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException("key pair generation failed", e);
            }
        }
    }

    /** Makes an AES key and stores it under the spec's alias. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("the Android keystore needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            this.spec = (KeyGenParameterSpec) params;
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the Android keystore needs a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // An unset key size gives 256 / 8 = 32 bytes here, while the Android keystore defaults
            // AES keys to 128 bits. Any size is taken, where the device allows only 128, 192 or
            // 256.
            byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            ENTRIES.put(spec.getKeystoreAlias(), new Entry(key, null));
            return key;
        }
    }
}
