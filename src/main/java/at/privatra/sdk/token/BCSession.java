/*
 * Holds the state of one user session on top of TokenPreferencesManager. Most getters read a value
 * from the backend on first use and cache it in a field, and setters persist to the backend and
 * update the field. Values tied to the wallet secret (JWT, cert UUID, SDK host, notification id,
 * salt, header-signature flag) are read and written with tokenBytes, so verifyAndStoreToken must
 * succeed first, and most of their accessors call ensureUnlocked, which throws
 * BCTokenSDKLockedException while locked. Pending requests, notifications, tags, unlock type and
 * sdkSessionId live only in memory. reset wipes the fields, the card cache and the backend store.
 */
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
    /**
     * Receives the secret on each successful unlock or rotation when verify is true, and has it
     * removed when verify is false.
     */
    private BCTokenFingerprintManager fingerprintManager;
    /**
     * Card cache built on the same backend; its key is set to tokenBytes on unlock and rotation,
     * and reset clears it.
     */
    private CardStore cache;
    private TokenPreferencesManager backend;

    /**
     * Secret of the unlocked wallet; null means locked (see isUnlocked), and it is the key for the
     * secret-bound backend reads and writes.
     */
    private byte[] tokenBytes;
    private String certUuid;
    private String jwtToken;
    private String sdkHost;
    /**
     * Starts as an empty string rather than null and is never loaded from or saved to the backend.
     */
    private String sdkSessionId = "";
    private String newCardUrl;
    /**
     * -1 marks notificationId, attemptCount and pinLength as not yet loaded; their getters fetch
     * from the backend while the value is negative.
     */
    private long notificationId;
    private int attemptCount;
    private int pinLength;
    private String privatraId;
    private String activeUserId;
    /**
     * In-memory one-shot lookups keyed by nonce or notification id; resetState replaces them with
     * empty maps, so entries do not survive reset.
     */
    private HashMap<Long, TokenTypeSpec> pendingRequests;
    private HashMap<Long, NotificationData> notifications;
    private String portalUrl;
    private String bottomSheetWebViewUrl;
    private boolean useHeaderSignature;
    /**
     * Raw list holding String tags; null means no tags, and it is dropped on each successful
     * verifyAndStoreToken.
     */
    private ArrayList tags;
    private BCUiSdkConfig uiConfig;
    private BCLegal legal;
    /**
     * -1 means not loaded; getAcceptedLegalVersion re-reads while the value is zero or below.
     */
    private int acceptedLegalVersion;

    private BCSdkState sdkState;

    /**
     * Random 16-byte salt from generateSeed, or the one passed to rotateToken; computeHash feeds
     * it to the digest before the secret.
     */
    private byte[] salt;

    private BCUnlockType unlockType;
    private boolean showDefaultCard;
    private boolean showCardSettings;

    /**
     * Builds the card cache and fingerprint manager on the same backend, then puts every field
     * into its not-loaded state, so the session starts locked.
     */
    protected BCSession(Context context, TokenPreferencesManager backend) throws BCTokenFingerprintException {
        this.backend = backend;

        cache = new CardStore(backend);
        fingerprintManager = new BCTokenFingerprintManager(context, backend);

        resetState();
    }

    /**
     * sdkSessionId is not cleared here, so it survives reset().
     */
    private void resetState() {
        tokenBytes = null;
        certUuid = null;
        useHeaderSignature = false;
        sdkHost = null;
        sdkState = null;

        salt = null;

        jwtToken = null;
        notificationId = -1;
        attemptCount = -1;
        pinLength = -1;
        privatraId = null;
        activeUserId = null;
        // New maps rather than clear(), so pending requests and notifications held before the
        // reset are discarded.
        pendingRequests = new HashMap<Long, TokenTypeSpec>();
        notifications = new HashMap<Long, NotificationData>();
        portalUrl = null;
        newCardUrl = null;
        bottomSheetWebViewUrl = null;
        tags = null;

        // Both display flags start true, so the first call to isShowDefaultCard or
        // isShowCardSettings reads the stored value.
        unlockType = BCUnlockType.BCUnlockTypeUnknown;
        showDefaultCard = true;
        showCardSettings = true;
        uiConfig = null;
        legal = null;
        acceptedLegalVersion = -1;
    }

    protected final boolean isUnlocked() {
        return tokenBytes != null;
    }

    protected final boolean isUseHeaderSignature() throws BCTokenException {
        ensureUnlocked();

        // Only a false result is rechecked. Once true, the backend is not asked again until
        // setUseHeaderSignature(false).
        if (!useHeaderSignature) {
            useHeaderSignature = backend.isSecretValid(tokenBytes);
        }

        return useHeaderSignature;
    }

    protected final void ensureUnlocked() throws BCTokenException {
        if (!isUnlocked()) {
            throw new BCTokenSDKLockedException();
        }
    }

    /**
     * The counter is written to the backend before the cached copy, so if the backend call throws,
     * the old count stays in memory.
     */
    protected final void setAttemptCount(int count) {
        backend.setNumOfFailedUnlocks(count);

        this.attemptCount = count;
    }

    protected final void setNotificationId(long id) throws BCTokenException {
        ensureUnlocked();

        // getNotificationId loads the stored id when none is cached, so the comparison below is
        // made against the persisted value.
        long oldId = getNotificationId();

        // The notificationId only moves forward: with 100 stored, id 90 or 100 is ignored and not
        // persisted, while 101 is saved.
        if (id > oldId) {
            backend.setNotificationId(tokenBytes, id);
            this.notificationId = id;
        }
    }

    protected final String getPrivatraId() {
        if (privatraId == null) {
            privatraId = backend.getPrivatraId();
        }

        return privatraId;
    }

    protected final void setUseHeaderSignature(boolean useHeaderSignature) throws BCTokenException {
        ensureUnlocked();

        this.useHeaderSignature = useHeaderSignature;

        backend.setUseHeaderSignature(tokenBytes, useHeaderSignature);
    }

    public final CardStore getCache() {
        return cache;
    }

    protected final String getCertUuid() throws BCTokenException {
        if (certUuid == null) {
            certUuid = backend.getCertUuid(tokenBytes);
        }

        return certUuid;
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

    public final String getSdkSessionId() {
        return sdkSessionId;
    }

    protected final String getNewCardUrl() {
        if (newCardUrl == null) {
            newCardUrl = backend.getNewCardUrl();
        }

        return newCardUrl;
    }

    /**
     * Exact string match via compareTo; returns false when no tag has been added since the last
     * unlock or reset.
     */
    protected final boolean hasTag(String tag) {
        if (tags == null) {
            return false;
        }

        for (Object x : tags) {
            if (((String) x).compareTo(tag) == 0) {
                return true;
            }
        }

        return false;
    }

    protected final boolean isShowCardSettings() {
        // Re-read from the preferences while the cached value is still true
        if (showCardSettings) {
            showCardSettings = backend.isShowCardSettings();
        }

        // After the stored value reads false, it stays false in memory until setShowCardSettings or
        // a reset.
        return showCardSettings;
    }

    protected final boolean isShowDefaultCard() {
        // Re-read from the preferences while the cached value is still true
        if (showDefaultCard) {
            showDefaultCard = backend.isShowDefaultCard();
        }

        return showDefaultCard;
    }

    protected final String getOrCreateDeviceId() {
        return backend.getOrCreateDeviceId();
    }

    /**
     * A stored value of 0 is fetched again on every call, since only a positive value ends the
     * lazy load; after reset the field is -1, so a stored 3 is read once and then cached.
     */
    protected final int getAcceptedLegalVersion() {
        if (acceptedLegalVersion <= 0) {
            acceptedLegalVersion = backend.getAcceptedLegalVersion();
        }

        return acceptedLegalVersion;
    }

    protected final void setExtendedCustomTextProviderEnabled(boolean active) {
        backend.setExtendedCustomTextProviderEnabled(active);
    }

    /**
     * Setting false here is what stops isShowDefaultCard from re-reading the preferences; setting
     * true lets it read the stored value again.
     */
    protected final void setShowDefaultCard(boolean showDefaultCard) {
        this.showDefaultCard = showDefaultCard;
        backend.setShowDefaultCard(showDefaultCard);
    }

    public final void setSdkSessionId(String str) {
        this.sdkSessionId = str;
    }

    protected final void setNewCardUrl(String newCardUrl) {
        backend.setNewCardUrl(newCardUrl);

        this.newCardUrl = newCardUrl;
    }

    protected final void setActiveUserId(String activeUserId) {
        backend.setActiveUserId(activeUserId);
        this.activeUserId = activeUserId;
    }

    protected final void storeLoyaltyNotification(JSONObject notification) {
        backend.setLoyaltyNotification(notification);
    }

    public final void storeNfcEnrollments(Map<String, String> nfcEnrollments) {
        backend.setNfcEnrollments(nfcEnrollments);
    }

    public final Map<String, String> getNfcEnrollments() {
        return backend.getNfcEnrollments();
    }

    protected final void setPortalUrl(String portalUrl) {
        backend.setPortalUrl(portalUrl);

        this.portalUrl = portalUrl;
    }

    protected final void setShowCardSettings(boolean show) {
        backend.setShowCardSettings(show);

        showCardSettings = show;
    }

    public final void setUnlockType(BCUnlockType unlockType) {
        this.unlockType = unlockType;
    }

    /**
     * A negative value returned by the backend is not treated as loaded and is fetched again on
     * the next call.
     */
    protected final long getNotificationId() throws BCTokenException {
        ensureUnlocked();

        if (notificationId < 0) {
            notificationId = backend.getNotificationId(tokenBytes);
        }

        return notificationId;
    }

    protected final void setJwtToken(String jwtToken) throws BCTokenException {
        ensureUnlocked();

        backend.setJwtToken(tokenBytes, jwtToken);
        this.jwtToken = jwtToken;
    }

    protected final int getAttemptCount() {
        if (attemptCount < 0) {
            attemptCount = backend.getNumOfFailedUnlocks();
        }

        return attemptCount;
    }

    protected final int getPinLength() {
        if (pinLength < 0) {
            pinLength = backend.getPinLength();
        }

        return pinLength;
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

    protected final String getJwtToken() throws BCTokenException {
        ensureUnlocked();

        if (jwtToken == null) {
            jwtToken = backend.getJwtToken(tokenBytes);
        }

        return jwtToken;
    }

    protected final boolean isExtendedCustomTextProviderEnabled() {
        return backend.isExtendedCustomTextProviderEnabled();
    }

    protected final void setBottomSheetWebViewUrl(String bottomSheetWebViewUrl) {
        backend.setBottomSheetWebViewUrl(bottomSheetWebViewUrl);

        this.bottomSheetWebViewUrl = bottomSheetWebViewUrl;
    }

    protected final String getActiveUserId() {
        if (activeUserId == null) {
            activeUserId = backend.getActiveUserId();
        }

        return activeUserId;
    }

    protected final String getPortalUrl() {
        if (portalUrl == null) {
            portalUrl = backend.getPortalUrl();
        }

        return portalUrl;
    }

    protected final void setCertUuid(String certUuid) throws BCTokenException {
        ensureUnlocked();

        backend.setCertUuid(tokenBytes, certUuid);
        this.certUuid = certUuid;
    }

    protected final String getBottomSheetWebViewUrl() {
        if (bottomSheetWebViewUrl == null) {
            bottomSheetWebViewUrl = backend.getBottomSheetWebViewUrl();
        }

        return bottomSheetWebViewUrl;
    }

    /**
     * A repeated nonce replaces the earlier request.
     */
    protected final void addRequest(long nonce, TokenTypeSpec request) {
        pendingRequests.put(nonce, request);
    }

    /**
     * Returns null for an unknown nonce; a found request is removed, so a second take with the
     * same nonce returns null.
     */
    protected final TokenTypeSpec takeRequest(long nonce) {
        TokenTypeSpec res = pendingRequests.get(nonce);
        if (res != null) {
            pendingRequests.remove(nonce);
        }

        return res;
    }

    protected final void setPrivatraId(String id) {
        backend.setPrivatraId(id);
        this.privatraId = id;
    }

    /**
     * The SDK host stored with the wallet, read from the store on first use
     */
    protected final String getSdkHost() throws BCTokenException {
        ensureUnlocked();

        if (sdkHost == null) {
            sdkHost = backend.getSdkHost(tokenBytes);
        }

        return sdkHost;
    }

    /**
     * Duplicates are kept; removeTag deletes only the first matching entry.
     */
    protected final void addTag(String tag) {
        if (tags == null) {
            tags = new ArrayList();
        }

        tags.add(tag);
    }

    /**
     * Only a secret the backend accepts unlocks the session: it becomes tokenBytes and the card
     * cache key, and it is stored in or removed from the fingerprint manager depending on verify.
     * When validation fails, it returns false and changes nothing in memory.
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

            // Tags are scoped to one unlock and start empty after each one.
            tags = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears in-memory state first, then the card cache and the whole backend store; fingerprint
     * data is kept unless resetFingerprint is true.
     */
    protected final void reset(boolean resetFingerprint) {
        resetState();

        cache.clear();
        backend.resetStore();

        if (resetFingerprint) {
            fingerprintManager.reset();
        }
    }

    protected final void setSdkHost(String data) throws BCTokenException {
        ensureUnlocked();

        backend.setSdkHost(tokenBytes, data);
        this.sdkHost = data;
    }

    protected final void setSdkState(BCSdkState value) {
        backend.setState(value);
        this.sdkState = value;
    }

    /**
     * Draws 16 bytes from BCTokenSecurePRNG in the given mode after calling
     * BCTokenSecurePRNG.apply, stores them as the salt under the current secret, and returns
     * computeHash for that new salt.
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
     * Returns null when no salt is cached or stored, as before the first generateSeed. Otherwise
     * it returns SHA-256 over the salt followed by the secret bytes, so a new salt gives a new
     * hash for the same secret.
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
     * The backend must accept the change from the current secret to the new one. Only then does
     * the new secret replace tokenBytes and the cache key, fingerprint storage follow verify, and
     * the given salt get persisted under the new secret for later computeHash calls. On false,
     * nothing in memory changes.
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

    /**
     * Same one-shot rule as takeRequest, keyed by notification id.
     */
    protected final NotificationData takeNotification(long id) {
        NotificationData res = notifications.get(id);
        if (res != null) {
            notifications.remove(id);
        }

        return res;
    }

    protected final void addNotification(long id, NotificationData notification) {
        notifications.put(id, notification);
    }

    protected final void setUiConfig(BCUiSdkConfig config) {
        backend.setUiSdkConfig(config);
        this.uiConfig = config;
    }

    protected final void setLegal(BCLegal value) {
        backend.setLegal(value);
        this.legal = value;
    }

    protected final void setAcceptedLegalVersion(int version) {
        backend.setAcceptedLegalVersion(version);
        acceptedLegalVersion = version;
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
