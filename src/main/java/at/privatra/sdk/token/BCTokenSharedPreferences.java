/*
 * Stores values in a key-value storage, encrypted with AES keys obtained from one RSA-wrapped
 * random key kept under `KEY_ENCRYPTED_KEY`. Plain accessors use a key unwrapped without a secret.
 * Secure accessors take a caller secret and use a key unwrapped with it; for every entry except
 * the unlock token, they first require `checkUnlocked` to pass against the known plaintext written
 * by `setUnlockToken`. Both unwrapped keys and a buffered IV are cached in fields after first use,
 * and `lock`, `clear` and `reencryptAll` reset or replace them. Rotation and secret changes
 * re-encrypt all entries and write them in one batch together with the new wrapped key.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

final class BCTokenSharedPreferences
{
    /**
     * Only a store without a wrapped key is initialised; an existing store is left as it is, and
     * its keys are unwrapped lazily on the first read or write. Any failure, including an
     * unmatched security mode, surfaces as `BCTokenCryptoException`.
     */
    protected BCTokenSharedPreferences(BCTokenStorage storage, BCTokenKeyHolder keyHolder, BCSecurityMode bcSecurityMode, BCRandomMode randomMode) throws BCTokenCryptoException
    {
        this.keyHolder = keyHolder;
        this.storage = storage;

        securityMode = bcSecurityMode;
        this.randomMode = randomMode;

        try
        {
            String key = storage.getString(KEY_ENCRYPTED_KEY, null);
            if (key == null)
            {
                BCTokenSecurePRNG.applyFixes();
                // Sixteen random bytes become the AES key material; only their RSA-encrypted form
                // is ever stored.
                BCTokenSecurePRNG.LinuxPRNGSecureRandom random = new BCTokenSecurePRNG.LinuxPRNGSecureRandom(randomMode);
                byte[] secretBytes = new byte[16];
                random.engineNextBytes(secretBytes);
                String cipherTransformation;
                // The two OAEP modes both wrap the key with OAEP and differ only in the mode later
                // passed to `BCTokenCipher` for values. The PKCS1 mode wraps with PKCS1 padding.
                switch (bcSecurityMode)
                {
                    case RSA_ECB_PKCS1PADDING_AND_AES_EBC_PKCS7PADDING:
                    {
                        cipherTransformation = RSA_ECB_PKCS1PADDING_TRANSFORMATION;
                        break;
                    }
                    case RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING:
                    {
                        cipherTransformation = RSA_ECB_OAEPPADDING_TRANSFORMATION;
                        break;
                    }
                    case RSA_ECB_OAEPPADDING_AND_AES_GCM_NOPADDING:
                    {
                        cipherTransformation = RSA_ECB_OAEPPADDING_TRANSFORMATION;
                        break;
                    }
                    default:
                    {
                        throw new NoWhenBranchMatchedException();
                    }
                }
                Cipher cipher = Cipher.getInstance(cipherTransformation);
                // Wraps with the key holder's public key; `deriveKey` later unwraps through
                // `BCTokenCipher.unwrapAesKey` with the same holder.
                cipher.init(Cipher.ENCRYPT_MODE, keyHolder.getPublicKey2());
                ByteArrayOutputStream ams = new ByteArrayOutputStream();
                CipherOutputStream cipherOutputStream = new CipherOutputStream(ams, cipher);
                cipherOutputStream.write(secretBytes);
                // Closing the stream runs the cipher's final step, so `ams` holds the complete
                // encrypted bytes only after this call.
                cipherOutputStream.close();
                key = Base64.encodeToString(ams.toByteArray(), Base64.DEFAULT);
                storage.putString(KEY_ENCRYPTED_KEY, key);
                // A new store also gets a fresh IV, buffered and persisted under `KEY_CRYPTO_IV`.
                generateIv();
            }
        }
        catch (Exception e)
        {
            throw new BCTokenCryptoException("Failed to initialize Crypto.", e);
        }
    }

    /**
     * Reads four big-endian bytes as written by `putInt`; for example 00 00 01 02 gives 258. A
     * missing entry, a failed decryption or fewer than four bytes returns `defaultValue` and only
     * logs.
     */
    protected final int getInt(String key, int defaultValue)
    {
        int result = defaultValue;
        try
        {
            result = ByteBuffer.wrap(getDecryptedBytes(key)).getInt();
        }
        catch (Exception e)
        {
            BCLog.e(TAG, "Failed to getInt " + key + " from shared preferences!");
        }
        return result;
    }

    /**
     * Any non-zero first byte reads as true. An empty decrypted value throws inside the try and
     * yields `defaultValue`.
     */
    protected final boolean getBoolean(String key, boolean defaultValue)
    {
        boolean result = defaultValue;
        try
        {
            byte resultByte = getDecryptedBytes(key)[0];
            result = (resultByte != 0);
        }
        catch (Exception e)
        {
            BCLog.e(TAG, "Failed to getBoolean " + key + " from shared preferences!");
        }
        return result;
    }

    /**
     * Plain writes use the key unwrapped without a secret and need no unlock. Any failure,
     * including a null value, is rethrown as `BCTokenCryptoException`.
     */
    protected final void putString(String key, String value) throws BCTokenCryptoException
    {
        try
        {
            putEncryptedBytes(key, value.getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            throw new BCTokenCryptoException("Failed to putString " + key + " to shared preferences!", e);
        }
    }

    protected final void putInt(String key, int value) throws BCTokenCryptoException
    {
        // Big-endian split matching ByteBuffer's default order in `getInt`, so 258 becomes 00 00
        // 01 02.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value >>> 24);
        bytes[1] = (byte) (value >>> 16);
        bytes[2] = (byte) (value >>> 8);
        bytes[3] = (byte) value;

        try
        {
            putEncryptedBytes(key, bytes);
        }
        catch (Exception e)
        {
            throw new BCTokenCryptoException("Failed to putInt " + key + " to shared preferences!", e);
        }
    }

    protected final void putBoolean(String key, boolean value) throws BCTokenCryptoException
    {
        // Stored as a single byte, which `getBoolean` reads back as non-zero for true.
        byte byteValue = (byte) (value ? 1 : 0);
        try
        {
            putEncryptedBytes(key, new byte[] { byteValue });
        }
        catch (Exception e)
        {
            throw new BCTokenCryptoException("Failed to putBoolean " + key + " to shared preferences!", e);
        }
    }

    /**
     * Decrypted bytes are decoded as UTF-8. On any failure the default is returned and no
     * exception escapes.
     */
    protected final String getString(String key, String defaultValue)
    {
        try
        {
            return new String(getDecryptedBytes(key), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            BCLog.e(TAG, "Failed to getString " + key + " from shared preferences!");
        }

        return defaultValue;
    }

    /**
     * Returns null instead of throwing when the entry cannot be read or decrypted.
     */
    protected final byte[] getBytes(String key)
    {
        try
        {
            return getDecryptedBytes(key);
        }
        catch (Exception e)
        {
            BCLog.e(TAG, "Failed to getString " + key + " from shared preferences!");
        }

        return null;
    }

    protected final void putBytes(String key, byte[] value) throws BCTokenCryptoException
    {
        try
        {
            putEncryptedBytes(key, value);
        }
        catch (Exception e)
        {
            throw new BCTokenCryptoException("Failed to putBytes " + key + " to shared preferences!", e);
        }
    }

    /**
     * Reads the secret-protected notification id from its fixed entry. Any failure, including a
     * wrong secret rejected by `checkUnlocked`, yields 0.
     */
    protected final long getNotificationId(byte[] secret)
    {
        long result = 0;
        try
        {
            byte[] bytes = getEncryptedBytes(secret, KEY_NOTIFICATION_ID);
            result = ByteBuffer.wrap(bytes).getLong();
        }
        catch (Exception e)
        {
            BCLog.e(TAG, "Failed to getLong " + KEY_NOTIFICATION_ID + " from shared preferences!");
        }
        return result;
    }

    /**
     * Always writes `KEY_NOTIFICATION_ID`, as the eight big-endian bytes that `getNotificationId`
     * reads back; for example 1 becomes seven zero bytes followed by 01.
     */
    protected final void putLong(byte[] secret, long value) throws BCTokenCryptoException
    {
        byte b0 = (byte) (value >> 56);
        byte b1 = (byte) (value >> 48);
        byte b2 = (byte) (value >> 40);
        byte b3 = (byte) (value >> 32);
        byte b4 = (byte) (value >> 24);
        byte b5 = (byte) (value >> 16);
        byte b6 = (byte) (value >> 8);
        byte b7 = (byte) (value);

        try
        {
            putEncryptedValue(secret, KEY_NOTIFICATION_ID, new byte[]{b0,b1,b2,b3,b4,b5,b6,b7});
        }
        catch (Exception e)
        {
            throw new BCTokenCryptoException("Failed to putLong " + KEY_NOTIFICATION_ID + " to shared preferences!", e);
        }
    }

    /**
     * Needs the store unlocked with `secret`, unless `key` is the unlock token itself.
     */
    protected final void putSecureString(byte[] secret, String key, String value) throws BCTokenCryptoException
    {
        try
        {
            putEncryptedValue(secret, key, value.getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            throw new BCTokenCryptoException("Failed to putString " + key + " to shared preferences!", e);
        }
    }

    @SuppressWarnings("unused")
    protected final String getSecureString(byte[] secret, String key)
    {
        try
        {
            byte[] bytes = getEncryptedBytes(secret, key);
            return new String(bytes, StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            BCLog.e(TAG, "Failed to getString " + key + " from shared preferences!");
        }

        return null;
    }

    /**
     * Writes the known plaintext under the unlock token with the secret-derived key, once per
     * store. If a token already exists it throws `BCTokenSDKLockedException`, so this call cannot
     * overwrite the token tied to an existing secret.
     */
    protected final void setUnlockToken(byte[] secret) throws BCTokenException, BCTokenCryptoException
    {
        if (storage.containsKey(KEY_UNLOCK_TOKEN))
        {
            throw new BCTokenSDKLockedException();
        }

        putSecureString(secret, KEY_UNLOCK_TOKEN, UNLOCK_TOKEN_PLAIN_VALUE);
    }

    /**
     * Passes when the unlock token decrypts to the known plaintext under the secret's key. Once it
     * has passed, the flag short-circuits later checks, so secrets passed afterwards are not
     * compared until `lock` clears it.
     */
    protected final void checkUnlocked(byte[] secret) throws BCTokenCryptoException
    {
        if (unlocked)
        {
            return;
        }

        // Reading the token itself bypasses the unlock check in `getEncryptedBytes`, which keeps
        // this call from recursing back here.
        String resultValue = getSecureString(secret, KEY_UNLOCK_TOKEN);
        if ((resultValue == null) || (resultValue.compareTo(UNLOCK_TOKEN_PLAIN_VALUE) != 0))
        {
            unlocked = false;
            // The cached key may have been derived from the rejected secret, so it is dropped and
            // the next attempt derives a key from whatever secret it brings.
            keyForSecret = null;
            throw new BCTokenCryptoException("Shared preferences are locked - wrong secret!");
        }
        else
        {
            unlocked = true;
        }
    }

    @SuppressWarnings("unused")
    protected final void lock()
    {
        // Clearing the flag sends the next secure access through `checkUnlocked` again.
        unlocked = false;

        //prevent further usage of keys on this unlocked instance
        keyForSecret = null;
        keyForUnlock = null;
    }

    @SuppressWarnings("unused")
    protected final void clear() throws BCTokenCryptoException
    {
        // Wipes the storage and drops both cached keys, since they would no longer match a newly
        // wrapped key.
        storage.clear();
        keyForSecret = null;
        keyForUnlock = null;

        try
        {
            String key = storage.getString(KEY_ENCRYPTED_KEY, null);
            // Same initialisation as the constructor, producing a new wrapped key and IV when none
            // remains, so the plain accessors work again right after clearing.
            if (key == null)
            {
                BCTokenSecurePRNG.applyFixes();
                BCTokenSecurePRNG.LinuxPRNGSecureRandom random = new BCTokenSecurePRNG.LinuxPRNGSecureRandom(randomMode);
                byte[] secretBytes = new byte[16];
                random.engineNextBytes(secretBytes);
                String cipherTransformation;

                switch (securityMode)
                {
                    case RSA_ECB_PKCS1PADDING_AND_AES_EBC_PKCS7PADDING:
                    {
                        cipherTransformation = RSA_ECB_PKCS1PADDING_TRANSFORMATION;
                        break;
                    }
                    case RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING:
                    {
                        cipherTransformation = RSA_ECB_OAEPPADDING_TRANSFORMATION;
                        break;
                    }
                    case RSA_ECB_OAEPPADDING_AND_AES_GCM_NOPADDING:
                    {
                        cipherTransformation = RSA_ECB_OAEPPADDING_TRANSFORMATION;
                        break;
                    }
                    default:
                    {
                        throw new NoWhenBranchMatchedException();
                    }
                }
                Cipher cipher = Cipher.getInstance(cipherTransformation);
                cipher.init(Cipher.ENCRYPT_MODE, keyHolder.getPublicKey2());
                ByteArrayOutputStream ams = new ByteArrayOutputStream();
                CipherOutputStream cipherOutputStream = new CipherOutputStream(ams, cipher);
                cipherOutputStream.write(secretBytes);
                cipherOutputStream.close();
                key = Base64.encodeToString(ams.toByteArray(), Base64.DEFAULT);
                storage.putString(KEY_ENCRYPTED_KEY, key);
                generateIv();
            }
        }
        catch (Exception e)
        {
            throw new BCTokenCryptoException("Failed to initialize Crypto.", e);
        }
    }

    @Deprecated
    @SuppressWarnings("unused")
    protected final void rotateKeys(byte[] secret, List<String> plainKeys) throws BCTokenCryptoOperationException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, IOException, NoSuchProviderException, BCTokenCryptoException
    {
        // A new IV is created first; then every entry is re-encrypted with the same secret under
        // the CBC security mode.
        generateIv();
        reencryptAll(secret, secret, BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING, plainKeys);
    }

    protected final void rotateKeysGcm(byte[] secret, List<String> plainKeys) throws BCTokenCryptoOperationException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, IOException, NoSuchProviderException, BCTokenCryptoException
    {
        // The stored IV entry is removed only after re-encryption, because `reencryptAll` reads
        // the IV through `getIv` while converting entries to GCM.
        reencryptAll(secret, secret, BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_GCM_NOPADDING, plainKeys);
        storage.remove(KEY_CRYPTO_IV);
    }

    @SuppressWarnings("unused")
    protected final void changeSecret(byte[] secret, byte[] newSecret, List<String> plainKeys) throws BCTokenCryptoException
    {
        // The old secret must pass the unlock check before anything is re-encrypted. Later
        // failures are wrapped; because `reencryptAll` writes only in one batch at its end, a
        // failure before that batch leaves stored entries unchanged.
        checkUnlocked(secret);
        try
        {
            reencryptAll(secret, newSecret, securityMode, plainKeys);
        }
        catch (Exception e)
        {
            throw new BCTokenCryptoException("Failed to change secret for stored shared preferences.", e);
        }
    }

    @SuppressWarnings("unused")
    protected final void remove(String key)
    {
        storage.remove(key);
    }

    @SuppressWarnings("unused")
    protected final byte[] getSalt(byte[] secret)
    {
        try
        {
            return getEncryptedBytes(secret, KEY_SALT);
        }
        catch (Exception e)
        {
            BCLog.e(TAG, "Failed to getString " + KEY_SALT + " from shared preferences!");
        }

        return null;
    }

    /**
     * The salt is kept as a secret-protected entry under `KEY_SALT`.
     */
    protected final void putSalt(byte[] secret, byte[] salt) throws BCTokenCryptoException
    {
        try
        {
            putEncryptedValue(secret, KEY_SALT, salt);
        }
        catch (Exception e)
        {
            throw new BCTokenCryptoException("Failed to putBytes " + KEY_SALT + " to shared preferences!", e);
        }

    }

    /**
     * Reads the flag written by `putBoolean(byte[], boolean)`. It is false when the entry is
     * missing, the store is locked or the value cannot be decrypted.
     */
    @SuppressWarnings("unused")
    protected final boolean isHeaderSignature(byte []secret)
    {
        boolean ret = false;

        try
        {
            byte resultByte = getEncryptedBytes(secret, KEY_USE_HEADER_SIGNATURE)[0];
            ret = (resultByte != 0);
        }
        catch (Exception e)
        {
            BCLog.e(TAG, "Failed to getBoolean " + KEY_USE_HEADER_SIGNATURE + " from shared preferences!");
        }
        return ret;

    }

    /**
     * This overload always targets `KEY_USE_HEADER_SIGNATURE`, unlike `putBoolean(String,
     * boolean)`, which stores a plain entry under the given key.
     */
    protected final void putBoolean(byte[] secret, boolean value) throws BCTokenCryptoException
    {
        byte byteValue = (byte) (value ? 1 : 0);
        try
        {
            putEncryptedValue(secret, KEY_USE_HEADER_SIGNATURE, new byte[] { byteValue });
        }
        catch (Exception e)
        {
            throw new BCTokenCryptoException("Failed to putBoolean " + KEY_USE_HEADER_SIGNATURE + " to shared preferences!", e);
        }
    }
    // private


    private void reencryptAll(byte[] secret, byte[] newSecret, BCSecurityMode secMode, java.util.List<String> plainKeys) throws NoSuchAlgorithmException, IOException, InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, NoSuchProviderException, BCTokenCryptoOperationException, BCTokenCryptoException
    {
        // New key material is generated and wrapped as in the constructor, but the RSA padding is
        // chosen from `secMode` rather than from the current mode.
        BCTokenSecurePRNG.applyFixes();
        BCTokenSecurePRNG.LinuxPRNGSecureRandom random = new BCTokenSecurePRNG.LinuxPRNGSecureRandom(randomMode);
        byte[] secretBytes = new byte[16];
        random.engineNextBytes(secretBytes);
        String cipherTransformation;

        switch (secMode)
        {
            case RSA_ECB_PKCS1PADDING_AND_AES_EBC_PKCS7PADDING:
            {
                cipherTransformation = RSA_ECB_PKCS1PADDING_TRANSFORMATION;
                break;
            }
            case RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING:
            {
                cipherTransformation = RSA_ECB_OAEPPADDING_TRANSFORMATION;
                break;
            }
            case RSA_ECB_OAEPPADDING_AND_AES_GCM_NOPADDING:
            {
                cipherTransformation = RSA_ECB_OAEPPADDING_TRANSFORMATION;
                break;
            }
            default:
            {
                throw new NoWhenBranchMatchedException();
            }
        }

        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, keyHolder.getPublicKey2());
        ByteArrayOutputStream ams = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(ams, cipher);
        cipherOutputStream.write(secretBytes);
        cipherOutputStream.close();
        String key = Base64.encodeToString(ams.toByteArray(), Base64.DEFAULT);
        // The Base64 round trip gives the same bytes that `deriveKey` later decodes from storage,
        // so the keys unwrapped here match what a new instance would derive.
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

        // Two keys come from the new material: one without a secret for plain entries, and one
        // with `newSecret` for secure entries.
        SecretKeySpec keyForUnlockTemp = BCTokenCipher.unwrapAesKey(keyHolder, keyBytes, null, secMode);
        SecretKeySpec keyForSecretTemp = BCTokenCipher.unwrapAesKey(keyHolder, keyBytes, newSecret, secMode);

        java.util.List<Pair<String, String>> reencryptedPairs = new ArrayList<Pair<String, String>>();//collect the re-encrypted values first, then write them into the datastore in one go

        // Old values are read with the current cached keys and `securityMode`, which stay in force
        // until the loop ends.
        for (String keySP : storage.getKeys())
        {
            // The wrapped key and the IV are not encrypted values, so they are skipped here and
            // the new wrapped key is added separately.
            if ((keySP.compareTo(KEY_ENCRYPTED_KEY)) != 0 && (keySP.compareTo(KEY_CRYPTO_IV) != 0))
            {
                String value;
                // `plainKeys` marks the entries that belong to the no-secret key. Every other
                // entry, the unlock token included, is decrypted with the old secret and
                // re-encrypted with `newSecret`, so the token afterwards matches `newSecret`.
                if (plainKeys.contains(keySP))
                {
                    value = BCTokenCipher.encryptAes(keyForUnlockTemp, keySP, getDecryptedBytes(keySP), secMode, getIv());
                }
                else
                {
                    byte[] resultValue = getEncryptedBytes(secret, keySP);
                    value = BCTokenCipher.encryptAes(keyForSecretTemp, keySP, resultValue, secMode, getIv());
                }
                reencryptedPairs.add(new Pair<>(keySP, value));
            }
        }

        // The new wrapped key joins the batch last, so the storage switches keys in the same
        // `putStrings` call that writes the values.
        reencryptedPairs.add(new Pair<>(KEY_ENCRYPTED_KEY, key));
        storage.putStrings(reencryptedPairs);

        // The mode and cached keys switch only after the batch is written; an exception earlier
        // leaves this instance using the old key and mode.
        securityMode = secMode;

        keyForUnlock = keyForUnlockTemp;
        keyForSecret = keyForSecretTemp;
    }

    private void putEncryptedBytes(String key, byte[] value) throws NoSuchPaddingException, BCTokenCryptoException, NoSuchAlgorithmException, BCTokenCryptoOperationException, InvalidKeyException, IOException, BadPaddingException, NoSuchProviderException, IllegalBlockSizeException, InvalidAlgorithmParameterException
    {
        // The no-secret key is unwrapped on first use, then reused until `lock`, `clear` or
        // `reencryptAll` replaces it.
        if (keyForUnlock == null)
        {
            keyForUnlock = deriveKey(null);
        }

        // The entry name goes to `encryptAes` along with the value. The IV passed is whatever
        // `getIv` returns, which is null when no IV is buffered or stored.
        String encryptedValue = BCTokenCipher.encryptAes(keyForUnlock, key, value, securityMode, getIv());
        storage.putString(key, encryptedValue);
    }

    private void putEncryptedValue(byte[] secret, String key, byte[] value) throws NoSuchPaddingException, BCTokenCryptoException, NoSuchAlgorithmException, BCTokenCryptoOperationException, InvalidKeyException, IOException, BadPaddingException, NoSuchProviderException, IllegalBlockSizeException, InvalidAlgorithmParameterException
    {
        // Secure writes need an unlocked store, except when writing the unlock token; this is how
        // `setUnlockToken` can run before any check has passed.
        if (key.compareTo(KEY_UNLOCK_TOKEN) != 0)
        {
            checkUnlocked(secret);
        }

        if (keyForSecret == null)
        {
            // The first secret seen here derives the cached key, and later calls reuse that key
            // whatever secret they pass.
            keyForSecret = deriveKey(secret);
        }

        String encryptedValue = BCTokenCipher.encryptAes(keyForSecret, key, value, securityMode, getIv());
        storage.putString(key, encryptedValue);
    }

    private SecretKeySpec deriveKey(byte[] secret) throws BCTokenCryptoOperationException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException, BCTokenCryptoException
    {
        // Fails with "Crypto not initialized!" when no wrapped key is stored. Otherwise the key is
        // unwrapped under the current `securityMode`, with `secret`, or with null for the plain
        // key.
        String key = storage.getString(KEY_ENCRYPTED_KEY, null);
        if (key == null)
        {
            throw new BCTokenCryptoException("Crypto not initialized!");
        }

        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

        return BCTokenCipher.unwrapAesKey(keyHolder, keyBytes, secret, securityMode);
    }

    private byte[] getDecryptedBytes(String key) throws BCTokenCryptoException, BCTokenCryptoOperationException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, IOException, BadPaddingException, NoSuchProviderException, IllegalBlockSizeException, InvalidAlgorithmParameterException
    {
        // A missing entry reaches `decryptAes` as null; the public getters catch whatever follows
        // and fall back to their defaults.
        String resultValue = storage.getString(key, null);

        if (keyForUnlock == null)
        {
            keyForUnlock = deriveKey(null);
        }

        return BCTokenCipher.decryptAes(keyForUnlock, key, resultValue, securityMode, getIv());
    }

    private byte[] getEncryptedBytes(byte[] secret, String key) throws BCTokenCryptoException, BCTokenCryptoOperationException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, IOException, BadPaddingException, NoSuchProviderException, IllegalBlockSizeException, InvalidAlgorithmParameterException
    {
        // Same unlock gate as the secure write path, skipped only for the unlock token.
        if (key.compareTo(KEY_UNLOCK_TOKEN) != 0)
        {
            checkUnlocked(secret);
        }

        String resultValue = storage.getString(key, null);

        if (keyForSecret == null)
        {
            keyForSecret = deriveKey(secret);
        }

        return BCTokenCipher.decryptAes(keyForSecret, key, resultValue, securityMode, getIv());
    }

    //buffered iv
    private byte[] iv = null;

    @Deprecated
    private byte[] getIv()
    {
        // The IV is read from storage once and buffered. With nothing buffered or stored this
        // returns null, until `generateIv` runs.
        if(iv == null)
        {
            String key = storage.getString(KEY_CRYPTO_IV, null);
            if (key == null)
            {
               return null;
            }

            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
            iv = keyBytes;
        }

        return iv;
    }

    @Deprecated
    private void generateIv() throws BCTokenCryptoException
    {
        // Sixteen random bytes replace both the buffered and the stored IV, so later `getIv` calls
        // return the new value. Any failure is reported as "Crypto not initialized!".
        try
        {
            BCTokenSecurePRNG.applyFixes();
            BCTokenSecurePRNG.LinuxPRNGSecureRandom random = new BCTokenSecurePRNG.LinuxPRNGSecureRandom(randomMode);
            byte[] secretBytes = new byte[16];
            random.engineNextBytes(secretBytes);
            iv = secretBytes;
            String key = Base64.encodeToString(secretBytes, Base64.DEFAULT);
            storage.putString(KEY_CRYPTO_IV, key);
        }
        catch (Exception e)
        {
            throw new BCTokenCryptoException("Crypto not initialized!");
        }
    }

    private BCTokenStorage storage;
    private BCTokenKeyHolder keyHolder;

    /**
     * Set by a passing `checkUnlocked`; cleared by `lock` or by a failed check.
     */
    private boolean unlocked;

    //buffered key derived with the secret
    private SecretKeySpec keyForSecret;

    //buffered key derived without a secret
    private SecretKeySpec keyForUnlock;

    /**
     * Chosen at construction and replaced by `reencryptAll` with the mode it re-encrypted under.
     */
    private BCSecurityMode securityMode;
    private BCRandomMode randomMode;
    private static final String TAG = "BCTokenSharedPreferences";

    /**
     * RSA transformations that wrap the AES key material; the OAEP one serves both OAEP security
     * modes.
     */
    private static final String RSA_ECB_OAEPPADDING_TRANSFORMATION = "RSA/ECB/OAEPPadding";
    private static final String RSA_ECB_PKCS1PADDING_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Reserved entries: `reencryptAll` never re-encrypts these two, and the constructor and
     * `clear` create them.
     */
    private static final String KEY_ENCRYPTED_KEY = "KEY_ENCRYPTED_KEY";
    private static final String KEY_CRYPTO_IV = "KEY_CRYPTO_IV";

    /**
     * Known plaintext held under `KEY_UNLOCK_TOKEN`; `checkUnlocked` compares the decrypted token
     * with it.
     */
    private static final String UNLOCK_TOKEN_PLAIN_VALUE = "PRIVATRA_SDK_SHARED_PREFERENCES";
    private static final String KEY_UNLOCK_TOKEN = "KEY_UNLOCK_TOKEN";

    private static final String KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID";

    private static final String KEY_USE_HEADER_SIGNATURE = "KEY_USE_HEADER_SIGNATURE";

    private static final String KEY_SALT = "KEY_SALT";
}
