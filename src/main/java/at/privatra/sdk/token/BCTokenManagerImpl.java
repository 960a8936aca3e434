/*
 * Implements the token SDK manager. init builds the card store, session, API client, key holders
 * and websocket manager, and the other methods work through these shared objects. Most public
 * methods check SDK state, network and ensureUnlocked on the calling thread and throw at once;
 * they then run the server call in a BCBackgroundTask on the shared pool and report through the
 * caller's callback, mostly via TokenErrorNotifier on failure. Registration in setupPinInternal
 * moves the SDK from SDK_NEW to SDK_REGISTERED, which most other methods require, while lock and
 * the reset paths clear the session again. Websocket events arrive through the payment-callback
 * interface, are stored in the session when a later approval needs them, and are passed to
 * whichever app callbacks are set.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.FragmentActivity;

import at.privatra.sdk.bluecodesdk.R;
import at.privatra.sdk.bluecodesdk.rust.dtos.TelemetryRequestDto;
import at.privatra.sdk.core.BCBackgroundTask;
import at.privatra.sdk.core.Logger;
import at.privatra.sdk.network.BCNetworkUtil;
import at.privatra.sdk.network.BCRestHttpRequestException;
import at.privatra.sdk.token.libraries.com.sjl.util.Foreground;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kotlin.Triple;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * init must finish before any other call. The package-private collaborators below are assigned
 * only there, and most methods dereference them without null checks.
 */
@SuppressWarnings("unused")
final class BCTokenManagerImpl implements BCTokenManager, BCTokenWebSocketManager.BCTokenWebSocketPaymentCallback {

    /**
     * Passed to ConfirmCardTask, ConfirmTokenTask and UpdateCardStateTask, so one task class
     * serves both the confirm and the decline form of each request.
     */
    protected enum BCConfirmState {
        CONFIRMED,
        DECLINED
    }

    /**
     * App callbacks, each of which may be null. Websocket events aimed at a null payment or
     * loyalty callback are dropped, and resetInternal skips notifying when the reset callback is
     * null.
     */
    private BCTokenManager.BCTokenResetCallback resetCallback;
    private BCTokenPaymentCallback paymentCallback;
    private BCTokenLoyalityCallback loyaltyCallback;
    /**
     * Guards the one-time part of init (foreground listener and logger). It is set back to false
     * when init fails, so the next init runs that part again.
     */
    private boolean initialized;
    /**
     * Overwritten on every init call, even a repeated one, before anything can fail;
     * getEnvironment returns it and setCustomLegalProvider passes it on.
     */
    private Environment environment;
    /**
     * Random source mode used for the card store, for seed generation during registration and for
     * the salt generator in changePin.
     */
    private BCRandomMode randomMode;

    /**
     * Collaborators assigned by init in the order card store, session, API client, secure storage,
     * websocket. If init fails partway, the ones assigned before the failure stay set.
     */
    Context context;
    TokenApiClient apiClient;
    BCSession session;
    TokenPreferencesManager cardStore;
    BCTokenKeyHolder secureStorage;
    BCTokenWebSocketManager webSocketManager;

    /**
     * Does nothing; all state comes from init.
     */
    @SuppressWarnings("unused")
    protected BCTokenManagerImpl() {
    }

    /**
     * The registration task: once the wallet exists it refreshes the cards and hands the outcome
     * to callback through ResultCallbackAdapter.
     */
    abstract static class RefreshCardsTask extends BCBackgroundTask {
        final BCTokenResultCallback<Boolean> callback;

        RefreshCardsTask(BCTokenResultCallback<Boolean> callback) {
            this.callback = callback;
        }
    }

    /**
     * Passes when the current SDK state equals any of the given states, since compareTo on enum
     * constants is zero only for the same constant. With no states given the loop never returns,
     * so the call throws BCTokenNotAllowedException.
     */
    private void requireState(BCSdkState... requiredStates) throws BCTokenException {
        BCSdkState currentState = session.getSdkState();
        for (BCSdkState state : requiredStates) {
            if (currentState.compareTo(state) == 0) {
                return;
            }
        }
        throw new BCTokenNotAllowedException();
    }

    /**
     * Connects only in SDK_REGISTERED. In any other state the not-allowed exception is swallowed,
     * so callers such as registration can call this without checking the state first.
     */
    void reconnectWebSocket() {
        try {
            this.requireState(BCSdkState.SDK_REGISTERED);
            ((WebSocketConnection) this.webSocketManager).connect();
        } catch (BCTokenException ignored) {
        }
    }

    /**
     * Checks connectivity once, on the calling thread. A connection lost afterwards shows up as a
     * failure inside the background task instead.
     */
    private void requireNetwork() throws BCTokenException {
        if (!BCNetworkUtil.INSTANCE.isNetworkConnected(this.context)) {
            throw new BCTokenNoNetworkException();
        }
    }

    /**
     * Can be called more than once. Environment and random mode are taken on each call, and the
     * stores, session, client, key holders and websocket manager are rebuilt on each call. Only
     * the first successful pass registers the foreground listener and sets the logger. Any failure
     * while building turns into BCTokenException with initialized cleared.
     */
    @Override
    public void init(Context context, Environment environment, BCTokenManager.BCTokenResetCallback resetCallback, BCRandomMode randomMode, BCDomain domain, String sdkHost, boolean setLogLevel, boolean certificatePinned) throws BCTokenException {
        this.environment = environment;
        this.randomMode = randomMode;

        if (!this.initialized) {
            this.initialized = true;
            this.context = context;
            this.resetCallback = resetCallback;

            try {
                // lock the token sdk whenever the app goes to background
                Foreground.get(context).addListener(new Foreground.Listener() {
                    @Override
                    public void onBecameForeground() {
                        // nothing to do here
                    }

                    @Override
                    public void onBecameBackground() {
                        // Reads the session field when the event fires, so it uses the session
                        // from the latest init. In SDK_NEW there is nothing to lock; in any other
                        // state lock() disconnects and clears the session.
                        if (!(session.getSdkState() == BCSdkState.SDK_NEW)) {
                            try {
                                lock();
                                BCLog.e("BCTokenManager", "Successfully locked token sdk when app goes to background.");
                            } catch (BCTokenException e) {
                                BCLog.e("BCTokenManager", "Failed to lock token sdk when app goes to background.");
                            }
                        }
                    }
                });
            } catch (IllegalStateException e) {
                // Without the listener the SDK keeps working but is no longer locked automatically
                // when the app goes to the background.
                BCLog.e("BCTokenManager", "Failed start foreground/background manager - cannot obtain the application context.");
            }

            Logger logger = new Logger();
            // The log level comes from the environment of the first successful init only; later
            // calls leave the logger as it is.
            logger.setLogLevel(environment.getLogLevel());
            BCLog.setLogger(logger);

        }

        // Records that stale preferences were wiped. The reset callback hears about it only after
        // every component below has been built.
        boolean keystoreReset = false;
        try {
            // clear old shared preferences when the crypto key is missing
            SharedPreferences surfacePreferences = context.getSharedPreferences("at.privatra.sdk.token.BCTokenSharedPreferences", Context.MODE_PRIVATE);
            // Data written under the crypto key is unusable once that key alias is gone, so the
            // preferences are wiped. For example, a missing alias with non-empty preferences
            // clears them and sets the flag; a missing alias with empty preferences, as on a fresh
            // install, does nothing.
            if (!BCTokenKeyHolder.hasKeyAlias("at.privatra.sdk.token.BC_TOKEN_CRYPTO") && !surfacePreferences.getAll().isEmpty()) {
                surfacePreferences.edit().clear().apply();
                keystoreReset = true;
            }

            // initialize preferences manager and session
            this.cardStore = TokenPreferencesManager.getInstance(context,
                    new BCTokenKeyHolder(context, "at.privatra.sdk.token.BC_TOKEN_CRYPTO", false),
                    randomMode);
            // The order matters: the session wraps the card store, and the API client takes the
            // session, so each must exist before the next is built.
            this.session = new BCSession(this.context, this.cardStore);
            this.apiClient = new TokenApiClient(context, environment, sdkHost, domain, this.session, setLogLevel, certificatePinned);

            // keystore setup
            String keyAlias = !BCTokenKeyHolder.hasKeyAlias("at.privatra.sdk.token.BC_TOKEN_HTTPS_EC") ?
                    "at.privatra.sdk.token.BC_TOKEN_HTTPS" :
                    "at.privatra.sdk.token.BC_TOKEN_HTTPS_EC";
            // The EC alias is chosen when it already exists in the keystore, otherwise the other
            // alias. The same alias is then handed to the API client and to the websocket as its
            // signing key, so all three use one key.
            this.secureStorage = new BCTokenKeyHolder(context, keyAlias, true);

            // add CA certificates
            BCTokenKeyHolder.setServerCertificates(this.context.getResources().openRawResource(R.raw.privatra_root_ca_cert), this.context.getResources().openRawResource(R.raw.privatra_intermediate_ca_cert));

            // Must follow the certificate setup above, because the client's certificate spec
            // refers to the same alias the key holder was built with.
            this.apiClient.setCertificateSpec(keyAlias);

            // websocket manager setup
            this.webSocketManager = BCTokenWebSocketManager.Builder.create(context, environment, sdkHost, domain, this.session, this);
            ((WebSocketConnection) this.webSocketManager).setSigningKeyAlias(keyAlias);

        } catch (Exception e) {
            // Any exception from the build steps ends here. It is logged, initialized is cleared
            // so the one-time part runs again next time, and the error is rethrown wrapped.
            BCLog.e("BCTokenManager", e.getMessage());
            this.initialized = false;
            throw new BCTokenException("Failed to initialize TokenSDK!", e);
        }

        // Reported last, so the app's handler runs against a fully built manager.
        if (keystoreReset) {
            this.resetCallback.onResetInvalidKeystore();
        }

    }

    @Override
    public BCSdkState getState() {
        return this.session.getSdkState();
    }

    @Override
    public boolean isUnlocked() {
        return this.session.isUnlocked();
    }

    @Override
    public BCLegal getLegal() {
        // The singleton repository picks the legal text for the current SDK state, so the result
        // changes after registration.
        return BCLegalRepository.Companion.getInstance().getLegalForState(this.session.getSdkState());
    }

    @Override
    public String getPrivacyUrl() {
        return BCLegalRepository.Companion.getInstance().getDataPrivacyUrl();
    }

    @Override
    public void requestTermsOfConditionsUrl(BCTokenManager.BCTokenResultCallback<String> callback) {
        // Answers synchronously with a fixed address; there is no state or network check and no
        // server call.
        callback.onResult("https://legal.example/de/rechtliches");
    }

    @Override
    public void setCustomLegalProvider(BCCustomLegalProvider customLegalProvider, String announcementPath) {
        // Creates the repository singleton that getLegal, getPrivacyUrl, syncLegal and
        // acceptLegalTerms fetch through getInstance. It is given this manager together with the
        // current session and environment.
        BCLegalRepository.Companion.create(customLegalProvider, this.session, this.environment, this, announcementPath);
    }

    @Override
    public void syncLegal(BCTokenResultCallback<BCLegal> callback) {
        BCLegalRepository.Companion.getInstance().syncLegal(callback);
    }

    @Override
    public void acceptLegalTerms() {
        BCLegalRepository.Companion.getInstance().acknowledgeLegal();
    }

    @Override
    public void setPaymentCallback(BCTokenPaymentCallback callback) {
        // Only one payment callback is kept; a later call replaces the earlier one.
        this.paymentCallback = callback;
    }

    @Override
    public void unregisterPaymentCallback(BCTokenPaymentCallback callback) {
        this.paymentCallback = null;
    }

    @Override
    public void setSdkSessionId(String sdkSessionId) {
        // Stored in the session; the registration and telemetry paths in this class take their
        // session id as an argument instead.
        this.session.setSdkSessionId(sdkSessionId);
    }

    @Override
    public void setLoyalityCallback(BCTokenLoyalityCallback callback) {
        this.loyaltyCallback = callback;
    }

    @Override
    public void unregisterLoyaltyCallback(BCTokenLoyalityCallback callback) {
        this.loyaltyCallback = null;
    }

    @Override
    public void setResetCallback(BCTokenResetCallback callback) {
        this.resetCallback = callback;
    }

    @Override
    public void unregisterResetCallback(BCTokenResetCallback callback) {
        this.resetCallback = null;
    }

    @Override
    public void setupPin(byte[] pin, String userId, boolean setCardCache, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        // The overloads without these arguments pass null for the session id and purchase key. A
        // null purchase key selects plain wallet creation rather than migration in
        // setupPinInternal.
        this.setupPinInternal(pin, userId, null, setCardCache, callback, null);
    }

    @Override
    public void setupPin(byte[] pin, String userId, String sdkSessionId, boolean setCardCache, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        this.setupPinInternal(pin, userId, sdkSessionId, setCardCache, callback, null);
    }

    @Override
    public void setupPin(byte[] pin, String userId, String sdkSessionId, boolean setCardCache, byte[] purchaseKey, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        this.setupPinInternal(pin, userId, sdkSessionId, setCardCache, callback, purchaseKey);
    }

    @Override
    public void setupSDKWithBiometricsOnly(String sdkSessionId, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        // A random UUID string serves as the PIN, so the user never enters one. Its 36 UTF-8 bytes
        // easily clear the four-byte minimum checked in setupPinInternal.
        byte[] pinBiometricDummy;
        try {
            pinBiometricDummy = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new BCTokenException("Failed to generate pin.");
        }

        this.setupPinInternal(pinBiometricDummy, sdkSessionId, null, true, callback, null);
    }

    /**
     * Registers the device and creates its wallet. State, network and PIN length are checked
     * synchronously; the certificate and wallet exchange runs in the background. On success the
     * SDK is in SDK_REGISTERED and the cards are refreshed; on failure local data is rolled back.
     */
    private void setupPinInternal(byte[] pin, String userId, String sdkSessionId, boolean setCardCache, BCTokenResultCallback<Boolean> callback, byte[] purchaseKey) throws BCTokenException {
        this.requireState(BCSdkState.SDK_NEW);
        this.requireNetwork();

        // The length is counted in bytes. A 3-byte PIN such as "123" throws here before any server
        // call, while "1234" passes.
        if (pin.length < 4) {
            throw new BCTokenInvalidPinLengthException();
        }

        // Set on the client before the task starts, so the registration requests below already
        // carry the host.
        this.apiClient.setSdkHost(userId);

        new RefreshCardsTask(callback) {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // First round trip: a CSR built from the secure storage key is sent. The response
                // supplies the certificate id and the JWT that the next two calls use.
                CertResponse certResponse = apiClient.registerClient(CertificateRequestBuilder.generateCsr(secureStorage), sdkSessionId);
                String certUuid = certResponse.getCertUuid();

                // PIN and derived token are stored locally before the certificate exchange. If a
                // later step throws, handleError clears the session and card store again.
                cardStore.setPin(pin);
                session.verifyAndStoreToken(pin, setCardCache);
                session.setSdkHost(userId);
                session.setCertUuid(certUuid);
                session.setJwtToken(certResponse.getJwt());

                // request the certificate
                CertResponse signedCertResponse = apiClient.getCertificate(session.getJwtToken(), certUuid);
                // A response without a signed certificate aborts registration, and handleError
                // then rolls back the local state.
                if (signedCertResponse.getCert() == null) {
                    throw new BCTokenInternalException();
                }

                // The signed certificate is installed before the security-mode and wallet requests
                // are made.
                BCTokenKeyHolder.setClientCertificate(signedCertResponse.getCert());

                // Decides header signing before the wallet call. A failure inside it is absorbed
                // there and does not abort registration.
                updateSecurityMode();

                // register with the purchase key if one was passed
                WalletResponse resp;
                // With a purchase key the wallet is migrated, otherwise a new one is created.
                // Either way the session supplies a fresh seed for the configured random mode.
                if (purchaseKey != null) {
                    resp = apiClient.migrateWallet(session.getJwtToken(), session.generateSeed(randomMode), purchaseKey);
                } else {
                    resp = apiClient.createWallet(session.getJwtToken(), session.generateSeed(randomMode));
                }
                // The wallet response's JWT replaces the registration JWT for all later calls.
                session.setJwtToken(resp.getJwt());
                // the wallet's id names the socket topic the connect below joins
                session.setPrivatraId(resp.getRegistrationId());
                session.setNewCardUrl(resp.getNewCardUrl());
                // The state is switched last, so reconnectWebSocket and the getCards call in
                // handleResult pass their state checks only once the wallet data is stored.
                session.setSdkState(BCSdkState.SDK_REGISTERED);

                reconnectWebSocket();
                return Boolean.TRUE;
            }

            @Override
            protected void handleResult(Object result) {
                try {
                    // Registration has already succeeded here. The card refresh reports to
                    // callback through the adapter, and if getCards throws, for example because
                    // ensureUnlocked fails, callback still gets true.
                    getCards(new ResultCallbackAdapter(this));
                } catch (BCTokenException e) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage(), e);

                // Undoes the partial registration. A failure during cleanup is only logged, so the
                // caller still receives the original error.
                try {
                    session.reset(false);
                    cardStore.clearStore();
                } catch (Exception clearError) {
                    BCLog.e("BCTokenManager", clearError.getMessage());
                }

                // The callback may be null, in which case the failure is only logged.
                if (callback != null) {
                    if (e instanceof BCRestHttpRequestException) {
                        // An unverified host is recognised by this exact message on a REST error
                        // and mapped to its own exception. Every other failure goes through
                        // TokenErrorNotifier.
                        if (Objects.equals(e.getMessage(), "sdk_host_not_verified")) {
                            callback.onError(new BCTokenHostNotVerifiedException());
                        } else {
                            TokenErrorNotifier.notifyError(callback);
                        }
                    } else {
                        TokenErrorNotifier.notifyError(callback);
                    }
                }
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    /**
     * Only EC keys get a mode chosen by the server; with any other key the header-signature
     * setting is left untouched.
     */
    private void updateSecurityMode() throws BCTokenException {
        if (this.secureStorage.isEcKey()) {
            try {
                BCTokenDtoSecurityMode securityMode = this.apiClient.getSecurityMode(this.session.getJwtToken());
                this.session.setUseHeaderSignature(securityMode.isSignature());
            } catch (Exception e) {
                // On any failure header signing is switched off. A telemetry event then reports
                // the HTTP error code for REST failures, or the exception message otherwise.
                this.session.setUseHeaderSignature(false);
                String error = e.getMessage();
                if (e instanceof BCRestHttpRequestException) {
                    error = String.valueOf(((BCRestHttpRequestException) e).getErrorCode());
                }

                // Fire and forget: both telemetry callbacks are empty. The version sent is the
                // literal with any "-SNAPSHOT" suffix removed.
                this.sendTelemetryRequest(this.session.getSdkSessionId(), new TelemetryRequestDto(
                        "checkModeSelectFailed",
                        error,
                        "sdk",
                        "android",
                        "7.2.55".replace("-SNAPSHOT", "")), new BCTokenResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                            }

                            @Override
                            public void onError(BCTokenException exception) {
                            }
                        });
            }
        }
    }

    @Override
    public boolean lock() throws BCTokenException {
        ((WebSocketConnection) this.webSocketManager).disconnect(false);
        this.session.getFingerprintManager().cancel();
        this.session.reset(false);
        return true;
    }

    @Override
    public void unlockWithPin(byte[] pin, boolean setCardCache, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        // Only the state is checked here; PIN checking and any server work happen in
        // UnlockWalletTask, which receives this manager.
        this.requireState(BCSdkState.SDK_REGISTERED);
        (new UnlockWalletTask(this, pin, setCardCache, false, callback)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void changePin(byte[] oldPin, final byte[] newPin, final boolean setCardCache, final BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        // The same four-byte minimum as registration: a 3-byte new PIN throws
        // BCTokenInvalidPinLengthException at once.
        if (newPin.length < 4) {
            throw new BCTokenInvalidPinLengthException();
        }

        // The old PIN is verified on the calling thread, so a wrong old PIN fails synchronously
        // before any task is queued.
        session.verifyAndStoreToken(oldPin, setCardCache);
        session.ensureUnlocked();

        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // Checked again on the worker thread, because the session can be locked in
                // between, for example by the background listener.
                session.ensureUnlocked();

                // new salt
                BCTokenSecurePRNG.apply();
                BCTokenSecurePRNG.LinuxPRNGSecureRandom random = new BCTokenSecurePRNG.LinuxPRNGSecureRandom(randomMode);
                // A fresh 16-byte salt, filled from the SDK's PRNG after BCTokenSecurePRNG.apply()
                // has run.
                byte[] salt = new byte[16];
                random.engineNextBytes(salt);

                String jwtToken = session.getJwtToken();
                // The secret is derived from the current session before rotateToken changes it,
                // then unlock is verified once more before hashing.
                byte[] secret = session.computeHash();
                session.ensureUnlocked();
                // New verifier = SHA-256(salt || newPin): update adds the salt, and digest(newPin)
                // appends the PIN and finishes. For example, a 16-byte salt and a 4-byte PIN hash
                // 20 bytes into a 32-byte value.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.reset();
                digest.update(salt);
                // The server is updated first. If this throws, rotateToken never runs and the
                // local PIN stays the old one.
                apiClient.updateWalletSecret(jwtToken, secret, digest.digest(newPin));

                // Local rotation reuses the same salt, and its Boolean result is what the caller
                // receives.
                return session.rotateToken(newPin, setCardCache, salt);
            }

            @Override
            protected void handleResult(Object result) {
                // Only success reaches here; errors go through TokenErrorNotifier and never pass a
                // result.
                callback.onResult((Boolean) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);

    }

    @Override
    public boolean isFingerprintAvailable() {
        return session.getFingerprintManager().isAvailable();
    }

    /**
     * Starts a fingerprint prompt. The callback gets the authentication events first and, on
     * success, the result of an UnlockWalletTask fed with the blob the fingerprint manager
     * released.
     */
    @SuppressWarnings("MissingPermission")
    @Override
    public void unlockWithFingerprint(final BCTokenFingerprintCallback callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        session.getFingerprintManager().authenticate(new BCTokenFingerprintManager.FingerprintCallback() {
            @Override
            public void onError(BCTokenFingerprintException exception) {
                callback.onAuthenticationError(exception);
            }

            @Override
            public void onFailed(String reason) {
                // A plain failure carries only a reason, so it is wrapped with code -1 for the
                // app.
                callback.onAuthenticationFailed(new BCTokenFingerprintException(-1, reason));
            }

            @Override
            public void onAuthenticated(byte[] authenticatedPinBlob) {
                // Success is reported before the unlock starts, so the app can see
                // onAuthenticationSucceeded followed by onUnlockError.
                callback.onAuthenticationSucceeded();
                try {
                    BCTokenResultCallback<Boolean> unlockCallback = new BCTokenResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            callback.onUnlockResult(result);
                        }

                        @Override
                        public void onError(BCTokenException exception) {
                            callback.onUnlockError(exception);
                        }
                    };
                    // Checked again when authentication completes, since the state may have
                    // changed during the prompt. A failure here goes to onUnlockError rather than
                    // being thrown.
                    requireState(BCSdkState.SDK_REGISTERED);
                    // Unlike unlockWithPin, the card-cache argument and the following flag are
                    // both true on this path.
                    new UnlockWalletTask(BCTokenManagerImpl.this, authenticatedPinBlob, true, true, unlockCallback)
                            .executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
                } catch (BCTokenException e) {
                    callback.onUnlockError(e);
                }
            }

            @Override
            public void onCancelled() {
                callback.onAuthenticationCancelled();
            }
        });
    }

    @Override
    public boolean isFingerprintActive() throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        // Needs registration but no unlocked session.
        return session.getFingerprintManager().isActive();
    }

    @Override
    public boolean deactivateFingerprint() throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        // Returns true whenever deactivation does not throw.
        this.session.getFingerprintManager().deactivate();
        return true;
    }

    @Override
    public void stopUnlockWithFingerprint() throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.session.getFingerprintManager().cancel();
    }

    /**
     * Same flow as unlockWithFingerprint, but shows the system biometric prompt in the given
     * activity, configured by info.
     */
    @Override
    public void unlockWithBiometric(final FragmentActivity context, BCBiometricPromptInfo info, final BCTokenFingerprintCallback callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        session.getFingerprintManager().authenticate(context, info, new BCTokenFingerprintManager.FingerprintCallback() {
            @Override
            public void onError(BCTokenFingerprintException exception) {
                callback.onAuthenticationError(exception);
            }

            @Override
            public void onFailed(String reason) {
                callback.onAuthenticationFailed(new BCTokenFingerprintException(-1, reason));
            }

            @Override
            public void onAuthenticated(byte[] authenticatedPinBlob) {
                // Authentication success is reported first; the unlock outcome follows separately
                // through onUnlockResult or onUnlockError.
                callback.onAuthenticationSucceeded();
                try {
                    BCTokenResultCallback<Boolean> unlockCallback = new BCTokenResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            callback.onUnlockResult(result);
                        }

                        @Override
                        public void onError(BCTokenException exception) {
                            callback.onUnlockError(exception);
                        }
                    };
                    // The state is checked again when the prompt returns; a failure is reported
                    // through onUnlockError.
                    requireState(BCSdkState.SDK_REGISTERED);
                    new UnlockWalletTask(BCTokenManagerImpl.this, authenticatedPinBlob, true, true, unlockCallback)
                            .executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
                } catch (BCTokenException e) {
                    callback.onUnlockError(e);
                }
            }

            @Override
            public void onCancelled() {
                callback.onAuthenticationCancelled();
            }
        });
    }

    @Override
    public void stopUnlockWithBiometric() throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.session.getFingerprintManager().cancel();
    }

    @Override
    public void onMerchantTokenUpdate(BCMerchantTokenMessage merchantTokenMessage) {
        // Websocket events are forwarded only while a payment callback is set. With none, the
        // event is dropped and not replayed later.
        if (this.paymentCallback != null) {
            this.paymentCallback.onMerchantTokenUpdate(merchantTokenMessage);
        }
    }

    @Override
    public void onPaymentDidSucceed(String cardId, int amount, String currencyCode, String currencySymbol, String merchant, String transactionId, String currencyExchangeJson) {
        if (this.paymentCallback != null) {
            this.paymentCallback.onPaymentDidSucceed(cardId, amount, currencyCode, currencySymbol, merchant, transactionId, currencyExchangeJson);
        }
    }

    @Override
    public void onPaymentDidFail(String cardId, int amount, String currencyCode, String currencySymbol, String merchant, String transactionId, String currencyExchangeJson) {
        if (this.paymentCallback != null) {
            this.paymentCallback.onPaymentDidFail(cardId, amount, currencyCode, currencySymbol, merchant, transactionId, currencyExchangeJson);
        }
    }

    @Override
    public void onTokenBurned(String token, boolean isFinal) {
        if (this.paymentCallback != null) {
            this.paymentCallback.onTokenBurned(token, isFinal);
        }
    }

    @Override
    public void onRecurringTokenConfirmationRequest(String payload) {
        if (this.paymentCallback != null) {
            this.paymentCallback.onRecurringTokenConfirmationRequest(payload);
        }
    }

    @Override
    public void onRecurringTokenConfirmationTimeout(String payload) {
        if (this.paymentCallback != null) {
            this.paymentCallback.onRecurringTokenConfirmationTimeout(payload);
        }
    }

    @Override
    public void onReceiveNotification(String cardId, long identifier, NotificationData pendingNotification) {
        // Stored before forwarding, so acknowledgeNotification can find it by identifier even when
        // no callback is set. The app receives only the title, body and type.
        this.session.addNotification(identifier, pendingNotification);

        if (this.paymentCallback != null) {
            this.paymentCallback.onReceiveNotification(cardId, identifier, pendingNotification.getTitle(), pendingNotification.getBody(), pendingNotification.getType());
        }
    }

    @Override
    public void onRequestMerchantTokenConfirmation(String cardId, long identifier, String message, TokenTypeSpec transaction) {
        // Stored under its identifier for the long-id forms of approveMerchantTokenRequest and
        // cancelMerchantTokenRequest, which look it up with takeRequest.
        this.session.addRequest(identifier, transaction);

        if (this.paymentCallback != null) {
            this.paymentCallback.onRequestMerchantTokenConfirmation(cardId, identifier, message, transaction.getAmount(), transaction.getCurrency(), transaction.getCurrencySymbol(), transaction.getMerchantName(), transaction.getToken());
        }
    }

    @Override
    public void onRequestPaymentConfirmation(String cardId, long identifier, TokenTypeSpec transaction, BCTransactionType transactionType, String currencyExchangeJson) {
        // Stored under its identifier for approvePayment and cancelPayment by id. The app receives
        // only the transaction's display fields.
        this.session.addRequest(identifier, transaction);

        if (this.paymentCallback != null) {
            this.paymentCallback.onRequestPaymentConfirmation(cardId, identifier, false, transaction.getAmount(), transaction.getCurrency(), transaction.getCurrencySymbol(), transaction.getMerchantName(), transaction.isAcceptTips(), transaction.getTipHints(), transactionType, currencyExchangeJson);
        }
    }

    @Override
    public void onReceiveLoyaltyNotification() {
        // Forwarded only while a loyalty callback is set.
        if (this.loyaltyCallback != null) {
            this.loyaltyCallback.onReceiveLoyaltyNotification();
        }
    }

    @Override
    public void onDMSAuthorization(BCTokenDMSEvent event) {
        if (this.paymentCallback != null) {
            this.paymentCallback.onDMSAuthorization(event);
        }
    }

    @Override
    public void acknowledgeNotification(final long notificationId, final BCAcknowledgeType acknowledgeType, final BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        // Looks up the notification stored by onReceiveNotification. An id with no stored
        // notification yields BCTokenNotAllowedException through the callback instead of a throw.
        final NotificationData notification = this.session.takeNotification(notificationId);
        if (notification == null) {
            callback.onError(new BCTokenNotAllowedException());
        } else {
            new BCBackgroundTask() {
                @Override
                protected Object handleBackground(Object[] params) throws Exception {
                    // A notification without a callback path needs no server call and still
                    // reports true.
                    if (!TextUtils.isEmpty(notification.getCallbackPath())) {
                        apiClient.acknowledge(session.getJwtToken(), notification.getCallbackPath(), acknowledgeType);
                    }
                    return Boolean.TRUE;
                }

                @Override
                protected void handleResult(Object result) {
                    callback.onResult((Boolean) result);
                }

                @Override
                protected void handleError(Exception e) {
                    BCLog.e("BCTokenManager", e.getMessage());
                    TokenErrorNotifier.notifyError(callback);
                }
            }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        }

    }

    @Override
    public void confirmDMSRequest(String cardId, String transactionId, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        (new ConfirmCardTask(this, cardId, transactionId, BCConfirmState.CONFIRMED, callback)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void declineDMSRequest(String cardId, String transactionId, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        (new ConfirmCardTask(this, cardId, transactionId, BCConfirmState.DECLINED, callback)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void confirmReuseableMerchantTokenRequest(final String requestId, final String cardId, final String reference, final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // Confirmation passes the secure storage key and certificate id along with the
                // JWT, unlike the decline below, which sends only the JWT.
                return apiClient.confirmRecurringToken(secureStorage, session.getCertUuid(), session.getJwtToken(), requestId, cardId, reference);
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((String) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void declineReuseableMerchantTokenRequest(final String requestId, final String cardId, final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                return apiClient.declineRecurringToken(session.getJwtToken(), requestId, cardId);
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((String) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public boolean isShowCardSettings() throws BCTokenException {
        // These getters read values written by the last successful getCards refresh. They require
        // registration but do not call ensureUnlocked.
        this.requireState(BCSdkState.SDK_REGISTERED);
        return this.session.isShowCardSettings();
    }

    @Override
    public boolean isShowDefaultCard() throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        return this.session.isShowDefaultCard();
    }

    @Override
    public int getPinLength() throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        return this.session.getPinLength();
    }

    @Override
    public boolean isEnableExtendedCustomTextProvider() throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        return this.session.isExtendedCustomTextProviderEnabled();
    }

    @Override
    public BCUiSdkConfig getUiSdkConfig() throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        return this.session.getUiConfig();
    }

    @Override
    public String getActiveUserId() throws BCTokenException {
        // Only host apps whose package name starts with the tested prefix may read the id. Because
        // the package check runs first, every other app gets BCTokenNotAllowedException in any
        // state.
        if (!this.context.getPackageName().startsWith("com.spt.privatra")) {
            throw new BCTokenNotAllowedException();
        }
        this.requireState(BCSdkState.SDK_REGISTERED);
        return this.session.getActiveUserId();
    }

    @Override
    public String getPrivaTraID() throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        return this.session.getPrivatraId();
    }

    @Override
    public Map<String, String> getNfcEnrollments() {
        // No state or unlock check; the session answers directly.
        return this.session.getNfcEnrollments();
    }

    @Override
    public void setNfcEnrollments(Map<String, String> nfcEnrollments) {
        this.session.storeNfcEnrollments(nfcEnrollments);
    }

    @Override
    public void requestOnboardingUrl(final String cardId, final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();

        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // Only the URL of the onboarding response is passed on.
                return apiClient.fetchOnboarding(session.getJwtToken(), cardId).getUrl();
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((String) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void requestNfcOnboarding(String cardId, final BCTokenResultCallback<BCNfcOnboardingResponse> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        // The app's card id is turned into the server reference on the calling thread, before the
        // task starts.
        final String cardReference = this.session.getCache().getCardId(cardId);
        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                return apiClient.getActivationToken(session.getJwtToken(), cardReference);

            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((BCNfcOnboardingResponse) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void requestRemoveNfc(String cardId, final BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        final String cardReference = this.session.getCache().getCardId(cardId);
        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // The server response is not used; success is reported as true.
                apiClient.deactivateECard(session.getJwtToken(), cardReference);
                return Boolean.TRUE;
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((Boolean) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    /**
     * Hands out one cached barcode for a card without using the network. Only ACTIVE and PREVIEW
     * cards qualify: a missing card throws BCTokenNoCardException and any other state throws
     * BCTokenCardInvalidStateException.
     */
    @Override
    public String requestOfflineBarcodeForCard(String cardId) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);

        this.session.ensureUnlocked();
        final BCCard card = this.session.getCache().getCard(cardId);

        if (card == null) {
            throw new BCTokenNoCardException();
        } else if (card.getState() != BCCardState.ACTIVE && card.getState() != BCCardState.PREVIEW) {
            throw new BCTokenCardInvalidStateException();
        }

        // Used tokens from earlier calls for this card are cleared before the new one is recorded.
        this.session.getCache().clearUsedTokens(cardId);
        // Null when the cache holds no barcode for the card; nothing is recorded then and null is
        // returned.
        String barcode =this.session.getCache().popBarcode(cardId);

        // save the used barcode for the card
        if (barcode != null) {
            // The barcode handed out is recorded as used, stamped with the current time.
            this.session.getCache().storeUsedTokens(cardId, new BCTokenDtoUsedToken(barcode, Calendar.getInstance().getTime()));
        }

        if (barcode != null) {
            // The barcode is also tagged in the session, as getCards does with the server's last
            // barcode.
            this.session.addTag(barcode);
        }

        return barcode;
    }

    @Override
    public String requestBarcodeForCard(String cardId, BCTokenResultCallback<BCBarcode> callback) throws BCTokenException {
        // The offline barcode is taken and returned synchronously even without network. In that
        // case the callback gets BCTokenNoNetworkException instead of a refresh; with network
        // RefreshBarcodeTask refreshes using this barcode.
        String barcode = this.requestOfflineBarcodeForCard(cardId);

        if (!BCNetworkUtil.INSTANCE.isNetworkConnected(this.context)) {
            callback.onError(new BCTokenNoNetworkException());
        } else {
            (new RefreshBarcodeTask(this, cardId, barcode, callback)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        }

        return barcode;
    }

    @Override
    public void requestOnlineBarcodeForCard(String cardId, String usedTokenId, BCTokenResultCallback<BCBarcode> callback) throws BCTokenException {
        // Without a used token id one is popped from the cache first. This consumes a barcode and
        // applies the same card checks, which may throw.
        if (usedTokenId == null) {
            usedTokenId = this.requestOfflineBarcodeForCard(cardId);

        }

        if (!BCNetworkUtil.INSTANCE.isNetworkConnected(this.context)) {
            callback.onError(new BCTokenNoNetworkException());
        } else {
            (new RefreshBarcodeTask(this, cardId, usedTokenId, callback)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        }

    }

    @Override
    public String requestOfflineApBarcodeForCard(String cardId) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);

        this.session.ensureUnlocked();
        final BCCard card = this.session.getCache().getCard(cardId);

        if (card == null) {
            throw new BCTokenNoCardException();
        } else if (card.getState() != BCCardState.ACTIVE && card.getState() != BCCardState.PREVIEW) {
            throw new BCTokenCardInvalidStateException();
        }

        // Unlike the regular barcode path, older used AP tokens are not cleared here.
        String barcode =this.session.getCache().popApBarcode(cardId);

        // save the used barcode for the card
        if (barcode != null) {
            // The barcode handed out is recorded as a used AP token, stamped with the current
            // time.
            this.session.getCache().storeUsedApTokens(cardId, new BCTokenDtoUsedToken(barcode, Calendar.getInstance().getTime()));
        }

        if (barcode != null) {
            this.session.addTag(barcode);
        }

        return barcode;
    }

    @Override
    public void clearOfflineApBarcodeForCard(String cardId) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);

        this.session.ensureUnlocked();
        final BCCard card = this.session.getCache().getCard(cardId);

        if (card == null) {
            throw new BCTokenNoCardException();
        } else {
            // The cleared cache is keyed by the card's reference, not by the id passed in.
            this.session.getCache().clearOfflineApBarcodes(card.getReference());
        }
    }

    @Override
    public void requestOnlineApBarcodeForCard(String cardId, String usedApTokenId, BCTokenResultCallback<BCBarcode> callback) throws BCTokenException {
        // Like requestOnlineBarcodeForCard, but it pops from the AP cache when no id is given and
        // uses GenerateBarcodeTask.
        if (usedApTokenId == null) {
            usedApTokenId = this.requestOfflineApBarcodeForCard(cardId);
        }

        if (!BCNetworkUtil.INSTANCE.isNetworkConnected(this.context)) {
            callback.onError(new BCTokenNoNetworkException());
        } else {
            (new GenerateBarcodeTask(this, cardId, usedApTokenId, callback)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        }
    }

    @Override
    public List<BCCard> getOfflineCards() throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);

        this.session.ensureUnlocked();
        return this.session.getCache().listCards();
    }

    @Override
    public List<BCCard> getCards(final BCTokenResultCallback<List<BCCard>> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);

        this.session.ensureUnlocked();
        final List<BCCard> offlineCards = this.session.getCache().listCards();


        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // The session's unlock type is sent with the wallet request; handleResult resets
                // it to unknown only after a successful refresh.
                BCTokenCardListResponse response = apiClient.getWallet(session.getJwtToken(), session.getUnlockType());

                // The response's JWT replaces the current one, and later calls use it.
                session.setJwtToken(response.getJwt());
                session.setActiveUserId(response.getActiveUserId());
                session.setPrivatraId(response.getPrivatraId());
                // The server's card list replaces the cached cards, then the session's URLs and
                // display flags are refreshed from the same response.
                session.getCache().replaceCards(response.getCards());
                session.setNewCardUrl(response.getNewCardUrl());
                session.setPortalUrl(response.getWebviewUrl());
                session.setBottomSheetWebViewUrl(response.getNewWebviewUrl());
                session.setShowDefaultCard(response.isShowDefaultCard());
                session.setShowCardSettings(response.isShowCardSettingsIcon());
                session.setExtendedCustomTextProviderEnabled(response.isExtendedCustomTextEnabled());
                // The UI config and last barcode are written only when present, so a response
                // without them keeps the earlier values.
                if (response.getUiSdkConfig() != null) {
                    session.setUiConfig(response.getUiSdkConfig());
                }
                if (response.getLastBarcode() != null) {
                    session.addTag(response.getLastBarcode());
                }

                // Read back from the cache, so the callback gets cards in the cache's
                // representation.
                List<BCCard> onlineCards = session.getCache().listCards();

                // True as soon as one card is ACTIVE, PREVIEW or SUSPENDED. For example, a single
                // SUSPENDED card gives true and an empty list gives false; the flag is persisted
                // for hasOnboardedCards to fall back on.
                boolean hasOnboardedCards = false;
                for (BCCard card : onlineCards) {
                    if (card.getState() == BCCardState.ACTIVE || card.getState() == BCCardState.PREVIEW || card.getState() == BCCardState.SUSPENDED) {
                        hasOnboardedCards = true;
                        break;
                    }
                }
                cardStore.setHasOnboardedCards(hasOnboardedCards);

                return onlineCards;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void handleResult(Object result) {
                // Reset only on success, so after an error the next refresh still reports the same
                // unlock type.
                session.setUnlockType(BCUnlockType.BCUnlockTypeUnknown);
                callback.onResult((List<BCCard>) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);

        // This snapshot was taken before the task started, so it never includes the refresh.
        return offlineCards;
    }


    @Override
    public void approveMerchantTokenRequest(long id, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        // Takes the request stored by onRequestMerchantTokenConfirmation. An id with no stored
        // request yields BCTokenNotAllowedException through the callback.
        TokenTypeSpec dto = this.session.takeRequest(id);

        if (dto == null) {
            callback.onError(new BCTokenNotAllowedException());
        } else {
            (new ConfirmTokenTask(this, dto, BCConfirmState.CONFIRMED, callback)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        }

    }

    @Override
    public void cancelMerchantTokenRequest(long id, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        TokenTypeSpec dto = this.session.takeRequest(id);

        if (dto == null) {
            callback.onError(new BCTokenNotAllowedException());
        } else {
            (new ConfirmTokenTask(this, dto, BCConfirmState.DECLINED, callback)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        }

    }

    @Override
    public void approveMerchantTokenRequest(String merchantTokenId, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        // The string-id forms skip the stored-request lookup and pass the id straight to
        // UpdateCardStateTask.
        this.session.ensureUnlocked();
        (new UpdateCardStateTask(this, merchantTokenId, BCConfirmState.CONFIRMED, callback)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void cancelMerchantTokenRequest(String merchantTokenId, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        (new UpdateCardStateTask(this, merchantTokenId, BCConfirmState.DECLINED, callback)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public BCCard getCardDetail(final String cardId, final BCTokenResultCallback<BCCard> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);

        this.session.ensureUnlocked();
        final BCCard card = this.session.getCache().getCard(cardId);

        if (card == null) {
            callback.onError(new BCTokenNoCardException());
        } else if (!BCNetworkUtil.INSTANCE.isNetworkConnected(this.context)) {
            callback.onError(new BCTokenNoNetworkException());
        } else {
            new BCBackgroundTask() {
                @Override
                protected Object handleBackground(Object[] params) throws Exception {
                    // Fetched by server reference, saved into the cache, then re-read by the app's
                    // id, so the result matches what later cache reads return.
                    final BCTokenDtoCardResponse dto = apiClient.getCard(session.getJwtToken(), session.getCache().getCardId(cardId));
                    session.getCache().saveCard(dto);
                    return session.getCache().getCard(cardId);
                }

                @Override
                protected void handleResult(Object result) {
                    callback.onResult((BCCard) result);
                }

                @Override
                protected void handleError(Exception e) {
                    BCLog.e("BCTokenManager", e.getMessage());
                    if (e instanceof BCRestHttpRequestException) {
                        // A 404 means the server no longer knows the card and is reported as
                        // BCTokenNoCardException; other failures go through TokenErrorNotifier.
                        if (((BCRestHttpRequestException) e).getErrorCode() == 404) {
                            callback.onError(new BCTokenNoCardException());
                        } else {
                            TokenErrorNotifier.notifyError(callback);
                        }
                    } else {
                        TokenErrorNotifier.notifyError(callback);
                    }
                }
            }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        }
        return card;
    }

    @Override
    public void sendTelemetryRequest(final String sdkSessionId, final TelemetryRequestDto requestDto, final BCTokenResultCallback<Boolean> callback) {
        if (this.session.getSdkState() != BCSdkState.SDK_REGISTERED) {
            callback.onResult(false);
            return;
        }

        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // If getPrivaTraID throws here, handleError reports false like any other failure.
                apiClient.sendTelemetry(sdkSessionId, getPrivaTraID(), requestDto);
                return Boolean.TRUE;
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult(true);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                callback.onResult(false);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void removeCard(final String cardId, final BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        // A null or empty reference means the card is not cached, reported as
        // BCTokenNoCardException without a server call.
        final String cardReference = this.session.getCache().getCardId(cardId);

        if (TextUtils.isEmpty(cardReference)) {
            callback.onError(new BCTokenNoCardException());
        } else {
            new BCBackgroundTask() {
                @Override
                protected Object handleBackground(Object[] params) throws Exception {
                    // The server deletion comes first, and the local card is removed only after it
                    // succeeds. On a 404 the local entry stays and BCTokenNoCardException is
                    // reported.
                    apiClient.deleteCard(session.getJwtToken(), cardReference);
                    session.getCache().removeCard(cardReference);
                    return Boolean.TRUE;
                }

                @Override
                protected void handleResult(Object result) {
                    callback.onResult((Boolean) result);
                }

                @Override
                protected void handleError(Exception e) {
                    BCLog.e("BCTokenManager", e.getMessage());
                    if (e instanceof BCRestHttpRequestException) {
                        if (((BCRestHttpRequestException) e).getErrorCode() == 404) {
                            callback.onError(new BCTokenNoCardException());
                        } else {
                            TokenErrorNotifier.notifyError(callback);
                        }
                    } else {
                        TokenErrorNotifier.notifyError(callback);
                    }
                }
            }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        }

    }

    @Override
    public void getNewCardUrl(final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);

        if (this.session.getNewCardUrl() != null) {
            callback.onResult(this.session.getNewCardUrl());
        } else {
            this.getCards(new BCTokenResultCallback<List<BCCard>>() {
                @Override
                public void onResult(List<BCCard> result) {
                    callback.onResult(session.getNewCardUrl());
                }

                @Override
                public void onError(BCTokenException error) {
                    callback.onError(error);
                }
            });
        }

    }

    @Override
    public void getPortalUrl(final BCTokenResultCallback<String> callback) throws BCTokenException {
        // Same pattern as getNewCardUrl, using the portal URL that getCards stores from the
        // webview field.
        this.requireState(BCSdkState.SDK_REGISTERED);

        if (this.session.getPortalUrl() != null) {
            callback.onResult(this.session.getPortalUrl());
        } else {
            this.getCards(new BCTokenResultCallback<List<BCCard>>() {
                @Override
                public void onResult(List<BCCard> result) {
                    callback.onResult(session.getPortalUrl());
                }

                @Override
                public void onError(BCTokenException error) {
                    callback.onError(error);
                }
            });
        }
    }

    @Override
    public void requestPortalUrlForCard(final String cardId, final String path, final BCPortalDeepLink deepLink, final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        // A card in any state is accepted unless the deep link is LIMITS or TRANSACTIONS. For
        // example, a SUSPENDED card throws with TRANSACTIONS but proceeds with any other deep
        // link.
        final BCCard card = this.session.getCache().getCard(cardId);

        if (card == null) {
            throw new BCTokenNoCardException();
        } else if (card.getState() != BCCardState.ACTIVE && card.getState() != BCCardState.PREVIEW
                && (deepLink == BCPortalDeepLink.LIMITS || deepLink == BCPortalDeepLink.TRANSACTIONS)) {
            throw new BCTokenCardInvalidStateException();
        }

        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // The card id is resolved to its server reference inside the task; only the URL of
                // the response is passed on.
                return apiClient.getPortalLink(session.getJwtToken(), deepLink, session.getCache().getCardId(cardId), path).getUrl();
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((String) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void requestCardRequestToken(final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // Only the token field of the card request response is returned.
                return apiClient.createCardRequest(session.getJwtToken()).cardRequestToken;
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((String) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void requestDiscoverViewUrl(final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                return apiClient.getDiscoverWebViewUrl(session.getJwtToken()).getUrl();
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((String) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);

    }

    @Override
    public void requestTimelineViewUrl(final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                return apiClient.getTimelineWebViewUrl(session.getJwtToken()).getUrl();
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((String) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);

    }

    @Override
    public void requestLoyaltyClaimToken(final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // Only the claim token of the loyalty response is returned.
                return apiClient.claimLoyalty(session.getJwtToken()).claimToken;
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((String) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);

    }


    @Override
    public BCTokenManager.Environment getEnvironment() {
        return this.environment;
    }

    @Override
    public void clearLoyaltyNotification() {
        this.cardStore.clearLoyaltyNotification();
    }

    @Override
    public ExpiringMessage getValidatedLoyaltyNotification() {
        // Returns null when nothing is stored. Expired data is cleared and null is returned;
        // otherwise each read raises the fetched count and writes it back, so a stored count of 2
        // becomes 3.
        ExpiringMessage expiringMessage = null;
        JSONObject jsonData = this.cardStore.getLoyaltyNotification();

        if (jsonData != null) {
            try {
                expiringMessage = new ExpiringMessage(jsonData);

                if (expiringMessage.isExpired()) {
                    this.cardStore.clearLoyaltyNotification();
                    return null;
                }

                expiringMessage.incrementFetched();
                jsonData.put("fetched", expiringMessage.getFetched());
                this.cardStore.setLoyaltyNotification(jsonData);
            } catch (JSONException e) {
                BCLog.e("BCTokenManager", "Failed to parse loyalty notification from json!", e);
            }
        }

        return expiringMessage;
    }

    @Override
    public int getLastCardIndex() {
        // The last card position is persisted in the card store, so it survives restarts until the
        // store is cleared.
        return this.cardStore.getCardPosition();
    }

    @Override
    public void setCardIndex(int index) {
        this.cardStore.setCardPosition(index);
    }

    @Override
    public void setFirebaseToken(final String firebaseToken) {
        // Fire and forget: a wrong state, a failed ensureUnlocked and server errors are swallowed
        // or only logged, so the caller gets no signal.
        try {
            this.requireState(BCSdkState.SDK_REGISTERED);
            this.session.ensureUnlocked();

            new BCBackgroundTask() {
                @Override
                protected Object handleBackground(Object[] params) throws Exception {
                    apiClient.setSdkHostAdapterToken(session.getJwtToken(), firebaseToken);
                    return null;
                }

                @Override
                protected void handleResult(Object result) {
                }

                @Override
                protected void handleError(Exception e) {
                    BCLog.e("BCTokenManager", e.getMessage());
                }
            }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void updateDarkMode(boolean darkModeEnabled, boolean darkModeLock) {
        // Hands the flags straight to the client; there is no state check, but init must have
        // created the client.
        this.apiClient.applyDarkModeFlags(darkModeEnabled, darkModeLock);
    }

    @Override
    public void requestCountries(final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        // State and network are checked here; the request itself runs in the Kotlin extension with
        // this manager's context, client and session. The following delegating methods follow the
        // same pattern.
        BCTokenManagerExtensionKt.requestCountries(this, context, apiClient, session, callback);
    }

    @Override
    public void requestCountryConfig(String url, final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        BCTokenManagerExtensionKt.requestCountryConfig(this, context, apiClient, session, url, callback);
    }

    @Override
    public void requestInAppNotifications(LinkedHashMap<String, Object> params, final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        BCTokenManagerExtensionKt.requestInAppNotifications(this, context, apiClient, session, params, callback);
    }

    @Override
    public void sendInAppNotificationAcknowledgement(LinkedHashMap<String, Object> params, final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        BCTokenManagerExtensionKt.sendInAppNotificationAcknowledgement(this, context, apiClient, session, params, callback);
    }

    @Override
    public void requestCurrencyRate(String currency, final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        BCTokenManagerExtensionKt.requestCurrencyRate(this, context, apiClient, session, currency, callback);
    }

    @Override
    public void requestQrCodeInfo(String qrData, final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        BCTokenManagerExtensionKt.requestQrCodeInfo(this, context, apiClient, session, qrData, callback);
    }

    @Override
    public void requestAmountModifiers(String paylink, final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        BCTokenManagerExtensionKt.requestAmountModifiers(this, context, apiClient, session, paylink, callback);
    }

    @Override
    public void requestSdkHostConfig(String baseUrl, final BCTokenResultCallback<String> callback) throws BCTokenException {
        // Only network is checked and no session is passed, so the host config can be fetched
        // before registration.
        this.requireNetwork();

        BCTokenManagerExtensionKt.requestSdkHostConfig(this, context, apiClient, baseUrl, callback);
    }

    @Override
    public void requestCardMenus(final BCTokenResultCallback<BCCardMenu> callback) {
        // Any failed precondition, in the order state, ensureUnlocked, network, yields the default
        // menu instead of an error.
        try {
            this.requireState(BCSdkState.SDK_REGISTERED);

            this.session.ensureUnlocked();
            this.requireNetwork();
        } catch (Exception e) {
            callback.onResult(defaultCardMenu());
            return;
        }

        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // The server response is mapped to the app-facing menu type on the worker thread.
                return BCTokenRestMappingKt.toBCCardMenu(apiClient.getWalletMenus(session.getJwtToken()));
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((BCCardMenu) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                // Server failures also fall back to the default menu, so this callback never
                // receives onError.
                callback.onResult(defaultCardMenu());
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    /**
     * Same fallback rules as requestCardMenus, but the menu is fetched for one card.
     */
    @Override
    public void requestCardMenuItemsForCard(final String cardId, final BCTokenResultCallback<BCCardMenu> callback) {
        try {
            this.requireState(BCSdkState.SDK_REGISTERED);

            this.session.ensureUnlocked();
            this.requireNetwork();
        } catch (Exception e) {
            callback.onResult(defaultCardMenu());
            return;
        }

        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                return BCTokenRestMappingKt.toBCCardMenu(apiClient.fetchCardMenu(session.getJwtToken(), cardId));
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((BCCardMenu) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                callback.onResult(defaultCardMenu());
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    /**
     * Builds a one-section menu holding the id (or "-"), a fixed title and image, an empty item
     * list, and null for the second part.
     */
    private BCCardMenu defaultCardMenu() {
        // "-" is shown when the privatra id cannot be read, for example before registration.
        String bcId ="-";
        try {
            bcId = getPrivaTraID();
        } catch (Exception ignored) { }
        return new BCCardMenu(
                new BCCardMenuSection(
                        bcId,
                        "Wallet",
                        "https://assets.example/v2/images/issuers/default/square_x3.png",
                        new LinkedList<>()
                ),
                null
        );
    }

    @Override
    public void requestTutorial(final BCTokenResultCallback<BCTutorial> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                return BCTokenRestMappingKt.toBCTutorial(apiClient.getTutorial(session.getJwtToken()));
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((BCTutorial) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public int getNumOfMaxUnlockAttempts() {
        // Fixed at 5, independent of the session; getNumOfFailedUnlocks reads the actual count
        // from the session.
        return 5;
    }

    @Override
    public int getNumOfFailedUnlocks() throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);

        return this.session.getAttemptCount();
    }

    @Override
    public void getBottomSheetWebViewUrl(final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        // Refreshes the cards and lets TokenResultForwarder answer with the URL. Because getCards
        // is used, ensureUnlocked must pass, and a failure there throws synchronously.
        getCards(new TokenResultForwarder(this, callback));
    }

    @Override
    public void requestVasPaymentSuccessUrl(final BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                return apiClient.getPaymentSuccessWebViewUrl(session.getJwtToken()).getUrl();
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((String) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void requestVasAssertion(String transactionId, String transactionDetails, BCTokenResultCallback<String> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // Only the transaction id and details are sent; no JWT is passed to the client
                // here.
                return apiClient.requestVasAssertion(transactionId, transactionDetails);
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((String) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void hasOnboardedCards(final String sdkSessionId, final BCTokenResultCallback<Boolean> callback) {
        if (this.session.getSdkState() != BCSdkState.SDK_REGISTERED) {
            callback.onResult(false);
            return;
        }

        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                return apiClient.getOnboardedCardsCount(sdkSessionId, getPrivaTraID()).getCount();
            }

            @Override
            protected void handleResult(Object result) {
                // Any positive count means onboarded: 0 gives false and 3 gives true. The value is
                // persisted before the callback runs.
                boolean hasOnboardedCards = (Integer) result > 0;
                cardStore.setHasOnboardedCards(hasOnboardedCards);
                callback.onResult(hasOnboardedCards);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                // On failure the answer is the flag last persisted by this method or by getCards.
                callback.onResult(cardStore.hasOnboardedCards());
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void postQRCode(final String qrCode, final BCTokenResultCallback<BCTokenQRCodeResponse> callback) throws BCTokenException {
        // The shorter overloads pass an empty user agent and a null session id.
        this.postQRCode(qrCode, "", null, callback);
    }

    @Override
    public void postQRCode(final String qrCode, final String userAgent, final BCTokenResultCallback<BCTokenQRCodeResponse> callback) throws BCTokenException {
        this.postQRCode(qrCode, userAgent, null,callback);
    }

    @Override
    public void postQRCode(final String qrCode, final String userAgent, final String sdkSessionId, final BCTokenResultCallback<BCTokenQRCodeResponse> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        // A null or empty QR code is reported as BCTokenNotAllowedException through the callback
        // without a request.
        if (!TextUtils.isEmpty(qrCode)) {
            new BCBackgroundTask() {
                @Override
                protected Object handleBackground(Object[] params) throws Exception {
                    return apiClient.postQrCode(session.getJwtToken(), qrCode, userAgent, sdkSessionId);
                }

                @Override
                protected void handleResult(Object result) {
                    callback.onResult((BCTokenQRCodeResponse) result);
                }

                @Override
                protected void handleError(Exception e) {
                    BCLog.e("BCTokenManager", e.getMessage());
                    TokenErrorNotifier.notifyError(callback);
                }
            }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        } else {
            callback.onError(new BCTokenNotAllowedException());
        }

    }

    @Override
    public void approvePayment(long id, String usedOtpToken, int numPayments, final BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        // Takes the request stored by onRequestPaymentConfirmation, then runs TokenStateUpdateTask
        // with the payment count and 1; cancelPayment passes 0 and 2 instead.
        TokenTypeSpec dto = this.session.takeRequest(id);

        if (dto == null) {
            callback.onError(new BCTokenNotAllowedException());
        } else {
            (new TokenStateUpdateTask(this, usedOtpToken, dto, numPayments, 1, callback)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        }
    }

    @Override
    public void approvePayment(final String transactionId, final String cashRegisterId, final BCTokenApproveResultCallback callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();

        // An empty transaction id is rejected through the callback, after the state, network and
        // unlock checks have passed.
        if (TextUtils.isEmpty(transactionId)) {
            callback.onError(new BCTokenNotAllowedException());
            return;
        }

        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // The order is approved against the cash register with 0 and "APPROVED"; the
                // callback receives the barcode and the code from the response.
                return apiClient.approveOrder(session.getJwtToken(), cashRegisterId, transactionId, 0, "APPROVED");
            }

            @Override
            protected void handleResult(Object result) {
                OrderApproveResponse response = (OrderApproveResponse) result;
                callback.onResult(response.getBarcode(), response.getCode());
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                // Any failure is reported as BCTokenInternalException; TokenErrorNotifier is not
                // used here.
                callback.onError(new BCTokenInternalException());
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void cancelPayment(long id, String usedOtpToken, final BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();
        TokenTypeSpec dto = this.session.takeRequest(id);

        if (dto == null) {
            callback.onError(new BCTokenNotAllowedException());
        } else {
            (new TokenStateUpdateTask(this, usedOtpToken, dto, 0, 2, callback)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        }
    }

    @Override
    public LocaleListCompat setLanguages(List<? extends BCLanguage> languages) {
        // Can run before init: the null checks skip the client and socket, and the locale list is
        // still derived and returned.
        final BCLanguage currentLanguage = BCLanguageKt.getCurrentLanguage(languages);

        if (apiClient != null) {
            apiClient.setLanguage(currentLanguage);
        }

        if (webSocketManager != null) {
            ((WebSocketConnection) webSocketManager).setLanguage(currentLanguage);
        }

        return BCLanguageKt.getCurrentLocaleList(languages);
    }

    @Override
    public void requestAiMerchantSuggestions(final BCAiMerchantSuggestionsRequest requestDto, final BCTokenResultCallback<BCAiMerchantSuggestionResponse> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // The merchant-suggestion requests below use the session JWT as it stands.
                return apiClient.fetchAiMerchantSuggestions(session.getJwtToken(), requestDto);
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((BCAiMerchantSuggestionResponse) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void requestMerchantSuggestions(final BCTokenResultCallback<List<BCMerchantSuggestion>> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                return apiClient.fetchMerchantSuggestions(session.getJwtToken());
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void handleResult(Object result) {
                callback.onResult((List<BCMerchantSuggestion>) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void requestMerchantSuggestionBanners(final BCTokenResultCallback<BCMerchantSuggestionBanners> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                return apiClient.getMerchantSuggestionBanners(session.getJwtToken());
            }

            @Override
            protected void handleResult(Object result) {
                callback.onResult((BCMerchantSuggestionBanners) result);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                TokenErrorNotifier.notifyError(callback);
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void requestMerchantTransaction(String transactionUrl, LinkedHashMap<String, Object> requestDto, String token, final BCTokenResultCallback<Triple<String, String, String>> callback) {
        // Errors are reported only as BCTokenMerchantTransactionException. When not registered,
        // the callback gets that error without any request.
        if (this.session.getSdkState() != BCSdkState.SDK_REGISTERED) {
            BCTokenMerchantTransactionException exception = new BCTokenMerchantTransactionException(BCMerchantTransactionErrors.BCMerchantTransactionErrorSdkNotRegistered, "Sdk not registered");
            BCLog.e("BCTokenManager", exception.getMessage());
            callback.onError(exception);
            return;
        }

        try {
            // The privatra id is written into the caller's own map. If it cannot be read, the
            // request is rejected as not registered.
            requestDto.put("privatra_id", this.getPrivaTraID());
        } catch (Exception e) {
            callback.onError(new BCTokenMerchantTransactionException(BCMerchantTransactionErrors.BCMerchantTransactionErrorSdkNotRegistered, "Sdk not registered"));
            return;
        }

        // The path is appended to the given base; for a base "B" the request goes to
        // "B/transaction".
        final String merchantTransactionUrl = transactionUrl + "/transaction";

        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                return apiClient.postMerchantTransactionRegistered(merchantTransactionUrl, requestDto, token);
            }

            @Override
            protected void handleResult(Object result) {
                BCTokenMerchantTransactionRegistered registered = (BCTokenMerchantTransactionRegistered) result;
                // The triple holds the transaction id, the check-in code and the acquirer
                // authorization id, in that order.
                Triple<String, String, String> data = new Triple<>(registered.getTransactionId(), registered.getCheckinCode(), registered.getAcquirerAuthorizationId());
                callback.onResult(data);
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                // Every remote failure collapses into the same transaction-request-failed error.
                callback.onError(new BCTokenMerchantTransactionException(BCMerchantTransactionErrors.BCMerchantTransactionErrorTransactionRequestFailed, "Remote merchant transaction request failed"));
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void requestMerchantTransactionStatus(String transactionUrl, String transactionId, String authToken, final BCTokenResultCallback<BCMerchantTransactionStatus> callback) {
        if (this.session.getSdkState() != BCSdkState.SDK_REGISTERED) {
            BCTokenMerchantTransactionException exception = new BCTokenMerchantTransactionException(BCMerchantTransactionErrors.BCMerchantTransactionErrorSdkNotRegistered, "Sdk not registered");
            BCLog.e("BCTokenManager", exception.getMessage());
            callback.onError(exception);
            return;
        }

        // A fresh map carrying only the id is sent as the status request body.
        final LinkedHashMap<String, Object> requestDto = new LinkedHashMap<>();
        try {
            requestDto.put("privatra_id", this.getPrivaTraID());
        } catch (Exception e) {
            BCTokenMerchantTransactionException exception = new BCTokenMerchantTransactionException(BCMerchantTransactionErrors.BCMerchantTransactionErrorSdkNotRegistered, "Sdk not registered");
            BCLog.e("BCTokenManager", exception.getMessage());
            callback.onError(exception);
            return;
        }

        // For a base "B" and transaction id "42" the request goes to "B/transaction/42".
        final String merchantTransactionUrl = transactionUrl + "/transaction/" + transactionId;

        new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                return apiClient.postMerchantTransactionStatus(merchantTransactionUrl, requestDto, authToken);
            }

            @Override
            protected void handleResult(Object result) {
                BCTokenMerchantTransactionStatus status = (BCTokenMerchantTransactionStatus) result;
                callback.onResult(BCMerchantTransactionStatusKt.toBcMerchantTransactionStatus(status));
            }

            @Override
            protected void handleError(Exception e) {
                BCLog.e("BCTokenManager", e.getMessage());
                callback.onError(new BCTokenMerchantTransactionException(BCMerchantTransactionErrors.BCMerchantTransactionErrorTransactionRequestFailed, "Remote merchant transaction request failed"));
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
    }

    @Override
    public void getRetailerDetail(final String retailerId, final BCTokenResultCallback<BCRetailer> callback) throws BCTokenException {
        this.requireState(BCSdkState.SDK_REGISTERED);
        this.requireNetwork();

        this.session.ensureUnlocked();

        // A null or empty retailer id is rejected through the callback without a request.
        if (TextUtils.isEmpty(retailerId)) {
            callback.onError(new BCTokenNotAllowedException());
        } else {
            new BCBackgroundTask() {
                @Override
                protected Object handleBackground(Object[] params) throws Exception {
                    // Only the retailer part of the app-switch host response is returned.
                    return apiClient.getAppSwitchHost(session.getJwtToken(), retailerId).getRetailer();
                }

                @Override
                protected void handleResult(Object result) {
                    callback.onResult((BCRetailer) result);
                }

                @Override
                protected void handleError(Exception e) {
                    BCLog.e("BCTokenManager", e.getMessage());
                    TokenErrorNotifier.notifyError(callback);
                }
            }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        }

    }

    @Override
    public void reset() throws BCTokenException {
        // There is no state check. With network ResetWalletTask runs with notification; offline
        // only the local wipe runs, also notifying, and the invalid-certificate flag is false in
        // both cases.
        if (BCNetworkUtil.INSTANCE.isNetworkConnected(this.context)) {
            (new ResetWalletTask(this, true, false)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        } else {
            this.resetInternal(true, false);
        }

    }

    @Override
    public void resetWithoutNotification() throws BCTokenException {
        // Same as reset, but the reset callback is not told.
        if (BCNetworkUtil.INSTANCE.isNetworkConnected(this.context)) {
            (new ResetWalletTask(this, false, false)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        } else {
            this.resetInternal(false, false);
        }

    }

    /**
     * Wipes the local SDK state: session first, then card store, then the signing keystore entry.
     * Success or failure is reported only when notifyInternal is set and a reset callback exists.
     */
    void resetInternal(boolean notifyInternal, boolean resetInvalidCertificate) {
        try {
            this.session.reset(false);
            this.cardStore.clearStore();

            try {
                // The X-SIGNED entry is removed from the Android keystore. Any failure here, for
                // example a missing entry, is ignored so the reset still counts as done.
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                keyStore.deleteEntry("at.privatra.sdk.token.BC_TOKEN_X-SIGNED");
            } catch (Exception ignored) {
            }

            // The invalid-certificate flag is passed through unchanged; both callers in this class
            // pass false.
            if (this.resetCallback != null && notifyInternal) {
                this.resetCallback.onReset(resetInvalidCertificate);
            }

        } catch (Exception e) {
            BCLog.e("BCTokenManager", e.getMessage());
            // A failure while clearing the session or card store is reported as
            // BCTokenInternalException when notification is asked for.
            if (this.resetCallback != null && notifyInternal) {
                this.resetCallback.onError(new BCTokenInternalException());
            }
        }
    }
}
