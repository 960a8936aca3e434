/*
 * Guards a secret behind biometric prompts. storeSecret encrypts it with an AES-GCM key kept in
 * the Android keystore under one alias, then saves the ciphertext, the IV and an active flag
 * through TokenPreferencesManager. authenticate checks availability and the stored state, then
 * shows a BiometricPrompt. Only on success does it decrypt with the saved IV and pass the plain
 * bytes to FingerprintCallback. The single cancellationSignal ties this object to at most one
 * pending prompt, which cancel and reset end; reset also deletes the keystore key, so the next
 * storeSecret creates a fresh one.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.fragment.app.FragmentActivity;

import at.privatra.sdk.bluecodesdk.R;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keeps the wallet secret for biometric unlock: storeSecret encrypts it with a keystore AES key
 * into the fingerprint preferences, and a successful biometric prompt decrypts it and hands it to
 * the caller, which unlocks with it like with a PIN.
 */
final class BCTokenFingerprintManager {

    /**
     * One of these ends each prompt, except onFailed, which reports an unrecognised attempt while
     * the system prompt keeps listening.
     */
    interface FingerprintCallback {
        void onError(BCTokenFingerprintException exception);

        void onFailed(String reason);

        void onAuthenticated(byte[] authenticatedPinBlob);

        void onCancelled();
    }

    /**
     * One alias for the whole app, so every stored secret is encrypted with the same key until
     * reset deletes it.
     */
    private static final String KEY_ALIAS = "at.privatra.sdk.token.BC_TOKEN_FINGERPRINT";
    /**
     * GCM needs the IV used at encryption in order to decrypt, which is why storeSecret saves it
     * next to the ciphertext.
     */
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private final Context context;
    private final TokenPreferencesManager backend;
    /**
     * Holds the signal of the most recent prompt only; it is null when no prompt is pending.
     */
    private CancellationSignal cancellationSignal;

    protected BCTokenFingerprintManager(Context context, TokenPreferencesManager backend) throws BCTokenFingerprintException {
        this.context = context;
        this.backend = backend;
    }

    /**
     * BiometricManager and the no-argument canAuthenticate exist from API 29 (Q), so older devices
     * always report false. Success also requires hardware and enrolled biometrics.
     */
    protected final boolean isAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
        return biometricManager != null && biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Both the flag and the ciphertext must be present; a flag without stored bytes still counts
     * as inactive.
     */
    protected final boolean isActive() {
        return backend.isFingerprintActive() && backend.getFingerprint() != null;
    }

    /**
     * No IV is passed, so the cipher picks one at init and getIV reads it afterwards. The active
     * flag is set last, after both byte arrays are stored. Any failure is only logged and the
     * method returns normally, so isActive is how a caller learns whether the store took effect.
     */
    protected final void storeSecret(byte[] secret) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
            backend.setFingerprint(cipher.doFinal(secret));
            backend.setFingerprintIv(cipher.getIV());
            backend.setFingerprintActive();
        } catch (Exception e) {
            BCLog.e("BCTokenFingerprintManager", "Failed to store the secret for biometric unlock.", e);
        }
    }

    protected final void removeSecret() {
        backend.clearFingerprint();
    }

    protected final void deactivate() {
        backend.clearFingerprint();
    }

    /**
     * The prompt is cancelled before the key is deleted, so no pending success tries to decrypt
     * with it. Once the entry is gone, getOrCreateKey generates a new key on the next store.
     */
    protected final void reset() {
        cancel();
        backend.clearFingerprint();
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(KEY_ALIAS);
        } catch (Exception e) {
            BCLog.e("BCTokenFingerprintManager", "Failed to delete the biometric key.");
        }
    }

    protected final void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Fills the prompt with the resource title, no subtitle or description, and the platform
     * Cancel label.
     */
    protected final void authenticate(FingerprintCallback callback) {
        authenticate(context, new BCBiometricPromptInfo(context.getString(R.string.privatra_sdk_token_biometric_prompt_title), null, null, context.getString(android.R.string.cancel)), callback);
    }

    protected final void authenticate(FragmentActivity activity, BCBiometricPromptInfo info, FingerprintCallback callback) {
        authenticate((Context) activity, info, callback);
    }

    /**
     * An unavailable sensor and an unset secret both end in onError before any prompt is shown.
     */
    private void authenticate(Context promptContext, BCBiometricPromptInfo info, final FingerprintCallback callback) {
        if (!isAvailable() || !isActive()) {
            callback.onError(new BCTokenFingerprintException("Biometric unlock is not available."));
            return;
        }
        // Ciphertext and IV are captured now, so the success handler decrypts what was stored when
        // the prompt opened, even if storage changes meanwhile.
        final byte[] encrypted = backend.getFingerprint();
        final byte[] iv = backend.getFingerprintIv();

        // The negative button reports onCancelled, the same result a system cancel gives below.
        BiometricPrompt prompt = new BiometricPrompt.Builder(promptContext)
                .setTitle(info.getTitle())
                .setSubtitle(info.getSubtitle())
                .setDescription(info.getDescription())
                .setNegativeButton(info.getNegativeButtonText(), promptContext.getMainExecutor(), (dialog, which) -> callback.onCancelled())
                .build();
        // Ends any prompt still pending from an earlier call before the new signal replaces it.
        cancel();
        cancellationSignal = new CancellationSignal();
        prompt.authenticate(cancellationSignal, promptContext.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // System and user cancels both become onCancelled. Any other code, such as a
                // lockout, goes to onError with its code and message.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                    callback.onCancelled();
                } else {
                    callback.onError(new BCTokenFingerprintException(errorCode, String.valueOf(errString)));
                }
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailed("Biometric not recognized.");
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                try {
                    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                    // 128 is the GCM tag length in bits. Decryption fails if reset replaced the
                    // key or the stored bytes changed, and then onError is called.
                    cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), new GCMParameterSpec(128, iv));
                    callback.onAuthenticated(cipher.doFinal(encrypted));
                } catch (Exception e) {
                    callback.onError(new BCTokenFingerprintException("Failed to read the stored secret."));
                }
            }
        });
    }

    /**
     * Creates the key on first use, for encryption and decryption with GCM and no padding; later
     * calls load the same entry. getKey takes a null password because keystore entries have none.
     */
    private static Key getOrCreateKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            generator.generateKey();
        }
        return keyStore.getKey(KEY_ALIAS, null);
    }
}
