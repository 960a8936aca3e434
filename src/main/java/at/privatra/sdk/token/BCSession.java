package at.privatra.sdk.token;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// Class BCSession
//   Wrapper for preference accesses related to a user session.

final class BCSession {
    private BCTokenFingerprintManager fingerprintManager;
    private CardStore cache;
    private TokenPreferencesManager backend;

    /**
     * A non-null tokenBytes means unlocked; every per-user value in the backend is read and
     * written keyed by it.
     */
    private byte[] tokenBytes;
    private String secret;
    private String fingerprint;
    private String nonce;
    private String lastMessage = "";
    private String locale;
    private long timestamp;
    private int attemptCount;
    private int maxAttempts;
    private String deviceId;
    private String sessionToken;
    private HashMap<Long, TokenTypeSpec> pendingRequests;
    private HashMap<Long, NotificationData> offlineRecords;
    private String installId;
    private String title;
    private boolean verified;
    private ArrayList tags;
    private BCUiSdkConfig uiConfig;
    private BCLegal legal;
    private int retryCount;

    private BCSdkState sdkState;

    private byte[] salt;

    private BCUnlockType unlockType;
    private boolean pinRequired;
    private boolean offlineAllowed;

    protected BCSession(Context context, TokenPreferencesManager backend) throws BCTokenFingerprintException {
        this.backend = backend;

        cache = new CardStore(backend);
        fingerprintManager = new BCTokenFingerprintManager(context, backend);

        resetState();
    }

    /**
     * lastMessage is not cleared here, so it survives reset().
     */
    private void resetState() {
        tokenBytes = null;
        secret = null;
        verified = false;
        nonce = null;
        sdkState = null;

        salt = null;

        fingerprint = null;
        // -1 means not loaded yet: each getter reloads from the backend while its value is
        // negative.
        timestamp = -1;
        attemptCount = -1;
        maxAttempts = -1;
        deviceId = null;
        sessionToken = null;
        pendingRequests = new HashMap<Long, TokenTypeSpec>();
        offlineRecords = new HashMap<Long, NotificationData>();
        installId = null;
        locale = null;
        title = null;
        tags = null;

        unlockType = BCUnlockType.BCUnlockTypeUnknown;
        // Both flags start true so that the first getter call reads the stored value.
        pinRequired = true;
        offlineAllowed = true;
        uiConfig = null;
        legal = null;
        retryCount = -1;
    }

    protected final boolean isUnlocked() {
        return tokenBytes != null;
    }

    protected final boolean isVerifiedRemote() throws BCTokenException {
        ensureUnlocked();

        // Only a false result is rechecked. Once true, the backend is not asked again until
        // setVerified(false).
        if (!verified) {
            verified = backend.isSecretValid(tokenBytes);
        }

        return verified;
    }

    protected final void ensureUnlocked() throws BCTokenException {
        if (!isUnlocked()) {
            throw new BCTokenSDKLockedException();
        }
    }

    protected final void setAttemptCount(int count) {
        backend.setNumOfFailedUnlocks(count);

        this.attemptCount = count;
    }

    protected final void setTimestamp(long ts) throws BCTokenException {
        ensureUnlocked();

        long oldTs = getTimestamp();

        // The timestamp only moves forward: with 100 stored, ts 90 or 100 is ignored and not
        // persisted, while 101 is saved.
        if (ts > oldTs) {
            backend.setNotificationId(tokenBytes, ts);
            this.timestamp = ts;
        }
    }

    protected final String getDeviceId() {
        if (deviceId == null) {
            deviceId = backend.getPrivatraId();
        }

        return deviceId;
    }

    protected final void setVerified(boolean verified) throws BCTokenException {
        ensureUnlocked();

        this.verified = verified;

        backend.setUseHeaderSignature(tokenBytes, verified);
    }

    public final CardStore getCache() {
        return cache;
    }

    /**
     * No ensureUnlocked here; while locked, tokenBytes is null and is passed to the backend as
     * null.
     */
    protected final String getSecret() throws BCTokenException {
        if (secret == null) {
            secret = backend.getCertUuid(tokenBytes);
        }

        return secret;
    }

    public final BCUnlockType getUnlockType() {
        return unlockType;
    }

    protected final BCLegal getLegal() {
        if (legal == null) {
            legal = backend.getLegal();
        }

        return legal;
    }

    public final String getLastMessage() {
        return lastMessage;
    }

    protected final String getLocale() {
        if (locale == null) {
            locale = backend.getNewCardUrl();
        }

        return locale;
    }

    protected final boolean hasTag(String tag) {
        if (tags == null) {
            return false;
        }

        for (Object x : tags) {
            // compareTo == 0 means exact string equality; a null tag throws NullPointerException.
            if (((String) x).compareTo(tag) == 0) {
                return true;
            }
        }

        return false;
    }

    protected final boolean isOfflineAllowed() {
        // Re-read from the preferences while the cached value is still true
        if (offlineAllowed) {
            offlineAllowed = backend.isShowCardSettings();
        }

        // After the stored value reads false, it stays false in memory until setOfflineAllowed or
        // a reset.
        return offlineAllowed;
    }

    protected final boolean isPinRequired() {
        // Re-read from the preferences while the cached value is still true
        if (pinRequired) {
            pinRequired = backend.isShowDefaultCard();
        }

        return pinRequired;
    }

    protected final String getAppVersion() {
        return backend.getOrCreateDeviceId();
    }

    protected final int getRetryCount() {
        // Zero also counts as not loaded, so a stored 0 is read again from the backend on every
        // call.
        if (retryCount <= 0) {
            retryCount = backend.getAcceptedLegalVersion();
        }

        return retryCount;
    }

    protected final void setDebugMode(boolean active) {
        backend.setExtendedCustomTextProviderEnabled(active);
    }

    protected final void setPinRequired(boolean pinRequired) {
        this.pinRequired = pinRequired;
        backend.setShowDefaultCard(pinRequired);
    }

    public final void setLastMessage(String str) {
        this.lastMessage = str;
    }

    protected final void setLocale(String locale) {
        backend.setNewCardUrl(locale);

        this.locale = locale;
    }

    protected final void setSessionToken(String token) {
        backend.setActiveUserId(token);
        this.sessionToken = token;
    }

    protected final void storeResonse(JSONObject response) {
        backend.setLoyaltyNotification(response);
    }

    public final void storeHeaders(Map<String, String> headers) {
        backend.setNfcEnrollments(headers);
    }

    public final Map<String, String> getHeaders() {
        return backend.getNfcEnrollments();
    }

    protected final void setInstallId(String installId) {
        backend.setPortalUrl(installId);

        this.installId = installId;
    }

    protected final void setOfflineAllowed(boolean allow) {
        backend.setShowCardSettings(allow);

        offlineAllowed = allow;
    }

    public final void setUnlockType(BCUnlockType unlockType) {
        this.unlockType = unlockType;
    }

    protected final long getTimestamp() throws BCTokenException {
        ensureUnlocked();

        if (timestamp < 0) {
            timestamp = backend.getNotificationId(tokenBytes);
        }

        return timestamp;
    }

    protected final void setFingerprint(String fingerprint) throws BCTokenException {
        ensureUnlocked();

        backend.setJwtToken(tokenBytes, fingerprint);
        this.fingerprint = fingerprint;
    }

    protected final int getAttemptCount() {
        // A stored negative value is likewise read again on every call.
        if (attemptCount < 0) {
            attemptCount = backend.getNumOfFailedUnlocks();
        }

        return attemptCount;
    }

    protected final int getMaxAttempts() {
        if (maxAttempts < 0) {
            maxAttempts = backend.getPinLength();
        }

        return maxAttempts;
    }

    protected final BCUiSdkConfig getUiConfig() {
        if (uiConfig == null) {
            uiConfig = backend.getUiSdkConfig();
        }

        return uiConfig;
    }

    protected final BCTokenFingerprintManager getFingerprintManager() {
        return fingerprintManager;
    }

    protected final String getFingerprint() throws BCTokenException {
        ensureUnlocked();

        if (fingerprint == null) {
            fingerprint = backend.getJwtToken(tokenBytes);
        }

        return fingerprint;
    }

    protected final boolean isTokenSet() {
        return backend.isExtendedCustomTextProviderEnabled();
    }

    protected final void setTitle(String title) {
        backend.setBottomSheetWebViewUrl(title);

        this.title = title;
    }

    protected final String getSessionToken() {
        if (sessionToken == null) {
            sessionToken = backend.getActiveUserId();
        }

        return sessionToken;
    }

    protected final String getInstallId() {
        if (installId == null) {
            installId = backend.getPortalUrl();
        }

        return installId;
    }

    protected final void setSecret(String secret) throws BCTokenException {
        ensureUnlocked();

        backend.setCertUuid(tokenBytes, secret);
        this.secret = secret;
    }

    protected final String getTitle() {
        if (title == null) {
            title = backend.getBottomSheetWebViewUrl();
        }

        return title;
    }

    protected final void addRequest(long nonce, TokenTypeSpec request) {
        pendingRequests.put(nonce, request);
    }

    /**
     * Requests are one-shot: taking one removes it, so a second take with the same nonce returns
     * null. A null request put via addRequest looks absent and stays in the map.
     */
    protected final TokenTypeSpec takeRequest(long nonce) {
        TokenTypeSpec res = pendingRequests.get(nonce);
        if (res != null) {
            pendingRequests.remove(nonce);
        }

        return res;
    }

    protected final void setDeviceId(String id) {
        backend.setPrivatraId(id);
        this.deviceId = id;
    }

    /**
     * Allows the current nonce to be checked later to verify that
     * a response has been generated from our own requests
     */
    protected final String getNonce() throws BCTokenException {
        ensureUnlocked();

        if (nonce == null) {
            nonce = backend.getSdkHost(tokenBytes);
        }

        return nonce;
    }

    /**
     * Duplicates are allowed; removeTag removes only the first match.
     */
    protected final void addTag(String tag) {
        if (tags == null) {
            tags = new ArrayList();
        }

        tags.add(tag);
    }

    /**
     * Unlocks only if the backend accepts tokenBytes; on rejection no state changes, including an
     * earlier unlock. verify=true stores the secret with the fingerprint manager, false removes
     * it. Tags are cleared on success.
     */
    protected final boolean verifyAndStoreToken(byte[] tokenBytes, boolean verify) {
        if (backend.validateSecret(tokenBytes)) {
            this.tokenBytes = tokenBytes;
            cache.setKey(tokenBytes);

            if (verify) {
                fingerprintManager.storeSecret(tokenBytes);
            } else {
                fingerprintManager.removeSecret();
            }

            tags = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears in-memory state, the card cache and the backend store; fingerprint data is cleared
     * only when resetFingerprint is true.
     */
    protected final void reset(boolean resetFingerprint) {
        resetState();

        cache.clear();
        backend.resetStore();

        if (resetFingerprint) {
            fingerprintManager.reset();
        }
    }

    protected final void setNonce(String data) throws BCTokenException {
        ensureUnlocked();

        backend.setSdkHost(tokenBytes, data);
        this.nonce = data;
    }

    protected final void setSdkState(BCSdkState value) {
        backend.setState(value);
        this.sdkState = value;
    }

    /**
     * 16 random bytes become the new salt and are persisted before use. The result is SHA-256 over
     * salt then tokenBytes, 32 bytes.
     */
    protected final byte[] generateSeed(BCRandomMode randomMode) throws BCTokenException, UnsupportedEncodingException, NoSuchAlgorithmException {
        ensureUnlocked();

        BCTokenSecurePRNG.apply();
        BCTokenSecurePRNG.LinuxPRNGSecureRandom random = new BCTokenSecurePRNG.LinuxPRNGSecureRandom(randomMode);

        final byte[] seed = new byte[16];
        random.engineNextBytes(seed);

        ensureUnlocked();

        backend.setSalt(tokenBytes, seed);
        salt = seed;

        return computeHash();
    }

    /**
     * Hashes the salt followed by the secret with SHA-256 and returns 32 bytes. It returns null
     * when no salt is stored yet.
     */
    protected final byte[] computeHash() throws BCTokenException, UnsupportedEncodingException, NoSuchAlgorithmException {
        ensureUnlocked();

        byte[] secretBytes = tokenBytes;

        ensureUnlocked();

        // Lazy initialization of salt
        if (salt == null) {
            salt = backend.getSalt(tokenBytes);
        }

        if (salt == null) {
            return null;
        }

        MessageDigest mdi = MessageDigest.getInstance("SHA-256");
        mdi.reset();
        mdi.update(salt);

        return mdi.digest(secretBytes);
    }

    /**
     * The backend must accept the change from the current to the new tokenBytes. On success the
     * given salt replaces the old one; on rejection no in-memory state changes.
     */
    protected final boolean rotateToken(byte[] tokenBytes, boolean verify, byte[] salt) throws BCTokenException {
        if (backend.changeSecret(this.tokenBytes, tokenBytes)) {
            this.tokenBytes = tokenBytes;
            cache.setKey(tokenBytes);

            if (verify) {
                fingerprintManager.storeSecret(tokenBytes);
            } else {
                fingerprintManager.removeSecret();
            }

            ensureUnlocked();
            backend.setSalt(this.tokenBytes, salt);
            this.salt = salt;

            return true;
        } else {
            return false;
        }
    }

    protected final BCSdkState getSdkState() {
        if (sdkState == null) {
            sdkState = backend.getState();
        }

        return sdkState;
    }

    protected final NotificationData takeOfflineRecord(long nonce) {
        NotificationData res = offlineRecords.get(nonce);
        if (res != null) {
            offlineRecords.remove(nonce);
        }

        return res;
    }

    protected final void addOfflineRecord(long nonce, NotificationData codeRecord) {
        offlineRecords.put(nonce, codeRecord);
    }

    protected final void setUiConfig(BCUiSdkConfig config) {
        backend.setUiSdkConfig(config);
        this.uiConfig = config;
    }

    protected final void setLegal(BCLegal value) {
        backend.setLegal(value);
        this.legal = value;
    }

    protected final void setRetryCount(int count) {
        backend.setAcceptedLegalVersion(count);
        retryCount = count;
    }

    protected final void removeTag(String tag) {
        if (tags == null) {
            return;
        }

        String toRemove = null;

        for (Object x : tags) {
            if (((String) x).compareTo(tag) == 0) {
                toRemove = (String) x;
                break;
            }
        }

        if (toRemove != null) {
            tags.remove(toRemove);
        }
    }
}
