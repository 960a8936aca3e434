/*
 * Keeps the token SDK's persisted settings behind one process-wide instance that wraps a single
 * BCTokenSharedPreferences store. On construction it works out which of three encryption modes the
 * existing data was written with, and every later read and write goes through that chosen store.
 * Plain values use key-only put and get calls, while the JWT, certificate UUID, SDK host, salt,
 * notification id and cards need the unlock token. Most setters catch BCTokenCryptoException and
 * only log it, so callers never learn that a write failed. migrateSecurityMode and changeSecret
 * re-encrypt the keys listed in preferenceKeys.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

final class TokenPreferencesManager {
    /**
     * Shared instance; getInstance replaces it only while it is null or not marked initialized.
     */
    private static TokenPreferencesManager instance;
    private BCTokenSharedPreferences store;
    /**
     * Records the mode the store was picked with; migrateSecurityMode advances it only after a
     * rotation call returns without throwing.
     */
    private BCSecurityMode securityMode;
    /**
     * Set as the constructor's last step, so it is true only for a fully built instance.
     */
    private boolean initialized;
    /**
     * Keys handed to rotateKeysGcm, rotateKeys and changeSecret. Several entries start with a
     * space, and the matching getters and setters use exactly the same spaced strings, so the two
     * must change together or stored values stop being found. Keys not listed here, such as
     * LOYALTY_NOTIFICATION, KEY_JWT_TOKEN, KEY_CERT_UUID, KEY_SDK_HOST and KEY_CARDS, are not
     * passed to those calls.
     */
    private static final String[] preferenceKeys = {
            "KEY_DEVICE_ID",
            "KEY_STATE",
            "KEY_NUM_OF_FAILED_UNLOCKS",
            "KEY_PRIVATRA_ID",
            "KEY_ACTIVE_USER_ID",
            "KEY_PIN_LENGTH",
            "KEY_FINGERPRINT",
            "KEY_FINGERPRINT_ACTIVE",
            "KEY_FINGERPRINT_IV",
            " KEY_CARD_POS",
            " KEY_PORTAL_URL",
            " KEY_NEW_CARD_URL",
            " KEY_BOTTOM_SHEET_WEB_VIEW_URL",
            " KEY_SHOW_DEFAULT_CARD",
            " KEY_SHOW_CARD_SETTINGS",
            " KEY_UI_SDK_CONFIG",
            "KEY_HAS_ONBOARDED_CARDS",
            "ENABLE_EXTENDED_CUSTOM_TEXT_PROVIDER",
            "KEY_LEGAL",
            "KEY_ACCEPTED_LEGAL_VERSION",
            "KEY_NFC_ENROLLMENTS"
    };

    private TokenPreferencesManager(Context context, BCTokenKeyHolder keyHolder, BCRandomMode randomMode) throws BCTokenCryptoException {
        SharedPreferences preferences = context.getSharedPreferences("at.privatra.sdk.token.BCTokenSharedPreferences", Context.MODE_PRIVATE);
        // Checks the raw preferences file; when no KEY_STATE entry exists, everything in it is
        // cleared so a stateless file starts empty before any mode is chosen.
        boolean hasState = preferences.contains("KEY_STATE");
        if (!hasState) {
            preferences.edit().clear().apply();
        }

        SharedPreferencesTokenStorage storage = new SharedPreferencesTokenStorage(context);
        // All three stores wrap the same storage and key holder and differ only in security mode,
        // so each can try to read the same entries.
        BCTokenSharedPreferences storeGcm = new BCTokenSharedPreferences(
                storage,
                keyHolder,
                BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_GCM_NOPADDING,
                randomMode
        );
        BCTokenSharedPreferences storeCbc = new BCTokenSharedPreferences(
                storage,
                keyHolder,
                BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING,
                randomMode
        );
        BCTokenSharedPreferences storeEbc = new BCTokenSharedPreferences(
                storage,
                keyHolder,
                BCSecurityMode.RSA_ECB_PKCS1PADDING_AND_AES_EBC_PKCS7PADDING,
                randomMode
        );

        // "default_value" is a sentinel: a store returns it when it cannot yield KEY_STATE, which
        // is taken to mean the data was not written in that store's mode.
        String stateEbc = storeEbc.getString("KEY_STATE", "default_value");
        String stateCbc = storeCbc.getString("KEY_STATE", "default_value");
        // EBC is tried before CBC and GCM is the fallback. Example: existing EBC data gives a real
        // state from storeEbc, so EBC is kept; a fresh file matches neither and gets GCM.
        if (!stateEbc.equals("default_value")) {
            this.store = storeEbc;
            this.securityMode = BCSecurityMode.RSA_ECB_PKCS1PADDING_AND_AES_EBC_PKCS7PADDING;
        } else if (!stateCbc.equals("default_value")) {
            this.store = storeCbc;
            this.securityMode = BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING;
        } else {
            this.store = storeGcm;
            this.securityMode = BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_GCM_NOPADDING;
        }
        initialized = true;
    }

    /**
     * Once an instance exists, the context, key holder and random mode of later calls are ignored.
     */
    protected static TokenPreferencesManager getInstance(Context context, BCTokenKeyHolder keyHolder, BCRandomMode randomMode) throws BCTokenCryptoException {
        if (instance == null || !instance.initialized) {
            instance = new TokenPreferencesManager(context, keyHolder, randomMode);
        }
        return instance;
    }

    protected final void clearStore() throws BCTokenCryptoException {
        // Empties the store, unlike resetStore, which only locks it.
        store.clear();
    }

    protected final void setSalt(byte[] unlockToken, byte[] salt) {
        try {
            store.putSalt(unlockToken, salt);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put SALT to shared preferences!");
        }
    }

    protected final void setSdkHost(byte[] unlockToken, String sdkHost) {
        try {
            store.putSecureString(unlockToken, "KEY_SDK_HOST", sdkHost);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put SDK HOST to shared preferences!");
        }
    }

    protected final long getNotificationId(byte[] unlockToken) {
        return store.getNotificationId(unlockToken);
    }

    protected final byte[] getSalt(byte[] unlockToken) {
        return store.getSalt(unlockToken);
    }

    protected final String getSdkHost(byte[] unlockToken) {
        return store.getSecureString(unlockToken, "KEY_SDK_HOST");
    }

    protected final void setPin(byte[] pin) throws BCTokenException, BCTokenCryptoException {
        // setUnlockToken failures propagate to the caller; only the later PIN length write is
        // caught and logged.
        store.setUnlockToken(pin);
        // The stored length is the byte array's length, so it counts bytes rather than characters.
        int pinLenght = pin.length;
        try {
            store.putInt("KEY_PIN_LENGTH", pinLenght);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put PIN LENGTH to shared preferences!");
        }
    }

    /**
     * Creates the id lazily on first use. If the write fails, the new UUID is still returned but
     * not kept, so the next call generates a different one.
     */
    protected final String getOrCreateDeviceId() {
        String deviceId = store.getString("KEY_DEVICE_ID", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            try {
                store.putString("KEY_DEVICE_ID", deviceId);
            } catch (BCTokenCryptoException e) {
                BCLog.e("BCTokenSharedPreferencesManager", "Failed to put DEVICE ID to shared preferences!");
            }
        }
        return deviceId;
    }

    /**
     * Tries to move any non-GCM store straight to GCM; on failure securityMode keeps its old
     * value.
     */
    protected final void migrateSecurityMode(byte[] secret) {
        if (this.securityMode != BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_GCM_NOPADDING) {
            try {
                this.store.rotateKeysGcm(secret, Arrays.asList(preferenceKeys));
                this.securityMode = BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_GCM_NOPADDING;
            } catch (Exception ex) {
                BCLog.e("BCTokenSharedPreferencesManager", "Migrating security to GCM failed.", ex);
            }
        }

        // Reached with EBC only when the GCM rotation above threw; the store then falls back to
        // rotating to CBC. Example: EBC with GCM success skips this block, EBC with GCM failure
        // ends at CBC, CBC with GCM failure stays CBC.
        if (this.securityMode == BCSecurityMode.RSA_ECB_PKCS1PADDING_AND_AES_EBC_PKCS7PADDING) {
            try {
                this.store.rotateKeys(secret, Arrays.asList(preferenceKeys));
                this.securityMode = BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING;
            } catch (Exception ex) {
                BCLog.e("BCTokenSharedPreferencesManager", "Migrating security to OEA failed.", ex);
            }
        }
    }

    protected final void setFingerprint(byte[] fingerprint) {
        try {
            store.putBytes("KEY_FINGERPRINT", fingerprint);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put FINGERPRINT to shared preferences!");
        }
    }

    protected final void setFingerprintIv(byte[] iv) {
        try {
            store.putBytes("KEY_FINGERPRINT_IV", iv);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put FINGERPRINT IV to shared preferences!");
        }
    }

    /**
     * Returns true only when checkUnlocked finishes without throwing BCTokenCryptoException; other
     * exceptions are not caught.
     */
    protected final boolean validateSecret(byte[] secret) {
        try {
            store.checkUnlocked(secret);
            return true;
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Secret validation failed.");
            return false;
        }
    }

    protected final String getNewCardUrl() {
        return store.getString(" KEY_NEW_CARD_URL", null);
    }

    protected final Map<String, String> getNfcEnrollments(){
        String json = store.getString("KEY_NFC_ENROLLMENTS", null);
        // Any exception while parsing the stored value gives an empty map instead of reaching the
        // caller.
        try {
            return BCTokenJsonExtensionsKt.fromJsonMap(json);
        } catch (Exception e) {
            BCLog.e("BCTokenSharedPreferencesManager","Failed to get UI SDK CONFIG from shared preferences!");
            return new HashMap<String, String>();
        }
    }

    protected final int getNumOfFailedUnlocks() {
        return store.getInt("KEY_NUM_OF_FAILED_UNLOCKS", 0);
    }

    protected final int getPinLength() {
        // -1 marks that no PIN length has been stored yet.
        return store.getInt("KEY_PIN_LENGTH", -1);
    }

    protected final String getPortalUrl() {
        return store.getString(" KEY_PORTAL_URL", null);
    }

    protected final BCSdkState getState() {
        // Falls back to SDK_NEW when no state is stored; a stored name that is not a BCSdkState
        // constant makes valueOf throw IllegalArgumentException.
        String state = store.getString("KEY_STATE", BCSdkState.SDK_NEW.name());
        if (state != null) {
            return BCSdkState.valueOf(state);
        }
        return null;
    }

    protected final BCUiSdkConfig getUiSdkConfig() {
        String uiSdkConfig = store.getString(" KEY_UI_SDK_CONFIG", null);
        try {
            // Any parse failure is logged and yields null, so callers must handle a missing
            // config.
            return BCUiSdkConfig.Companion.fromJson(uiSdkConfig);
        } catch (Exception e) {
            BCLog.e("BCTokenSharedPreferencesManager","Failed to get UI SDK CONFIG from shared preferences!");
            return null;
        }
    }

    protected final boolean hasOnboardedCards() {
        return store.getBoolean("KEY_HAS_ONBOARDED_CARDS", false);
    }

    protected final boolean isExtendedCustomTextProviderEnabled() {
        return store.getBoolean("ENABLE_EXTENDED_CUSTOM_TEXT_PROVIDER", false);
    }

    protected final boolean isFingerprintActive() {
        return store.getBoolean("KEY_FINGERPRINT_ACTIVE", false);
    }

    protected final boolean isShowCardSettings() {
        // Card settings and the default card are shown unless a false value has been stored.
        return store.getBoolean(" KEY_SHOW_CARD_SETTINGS", true);
    }

    protected final boolean isShowDefaultCard() {
        return store.getBoolean(" KEY_SHOW_DEFAULT_CARD", true);
    }

    protected final void resetStore() {
        // Locks the store without deleting data; clearStore removes the entries.
        store.lock();
    }

    protected final void setFingerprintActive() {
        try {
            store.putBoolean("KEY_FINGERPRINT_ACTIVE", true);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put FINGERPRINT ACTIVE to shared preferences!");
        }
    }

    protected final String getActiveUserId() {
        return store.getString("KEY_ACTIVE_USER_ID", null);
    }

    protected final String getPrivatraId() {
        return store.getString("KEY_PRIVATRA_ID", null);
    }

    protected final String getBottomSheetWebViewUrl() {
        return store.getString(" KEY_BOTTOM_SHEET_WEB_VIEW_URL", null);
    }

    protected final void setNewCardUrl(String newCardUrl) {
        try {
            store.putString(" KEY_NEW_CARD_URL", newCardUrl);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put NEW CARD URL to shared preferences!");
        }
    }

    protected final void setPortalUrl(String portalUrl) {
        try {
            store.putString(" KEY_PORTAL_URL", portalUrl);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put PORTAL URL to shared preferences!");
        }
    }

    protected final String getJwtToken(byte[] unlockToken) {
        return store.getSecureString(unlockToken, "KEY_JWT_TOKEN");
    }

    protected final byte[] getFingerprintIv() {
        return store.getBytes("KEY_FINGERPRINT_IV");
    }

    protected final void setJwtToken(byte[] unlockToken, String jwtToken) {
        try {
            store.putSecureString(unlockToken, "KEY_JWT_TOKEN", jwtToken);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put JWT TOKEN to shared preferences!");
        }
    }

    public final void setCardPosition(int position) {
        try {
            store.putInt(" KEY_CARD_POS", position);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put CARD POSITION to shared preferences!");
        }
    }

    protected final BCLegal getLegal() {
        String legal = store.getString("KEY_LEGAL", null);
        try {
            return BCLegal.fromJson(legal);
        } catch (Exception e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to get LEGAL from shared preferences!");
            return null;
        }
    }

    /**
     * Returns null both when nothing is stored and when the stored text is not valid JSON.
     */
    protected final JSONObject getLoyaltyNotification() {
        JSONObject jsonObject = null;
        String loyaltyNotification = store.getString("LOYALTY_NOTIFICATION", null);
        if (loyaltyNotification != null) {
            try {
                jsonObject = new JSONObject(loyaltyNotification);
            } catch (JSONException e) {
                BCLog.e("BCTokenSharedPreferencesManager", "Failed to get loyalty notification from shared preferences!");
                return null;
            }
        }
        return jsonObject;
    }

    protected final void setShowDefaultCard(boolean value) {
        try {
            store.putBoolean(" KEY_SHOW_DEFAULT_CARD", value);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put SHOW DEFAULT CARD to shared preferences!");
        }
    }

    public final int getCardPosition() {
        return store.getInt(" KEY_CARD_POS", 0);
    }

    /**
     * Returns false only when the store's changeSecret throws BCTokenCryptoException. A failed PIN
     * length write is only logged, and the method still returns true.
     */
    protected final boolean changeSecret(byte[] oldSecret, byte[] newSecret) {
        try {
            store.changeSecret(oldSecret, newSecret, Arrays.asList(preferenceKeys));
            int pinLenght = newSecret.length;
            try {
                store.putInt("KEY_PIN_LENGTH", pinLenght);
            } catch (BCTokenCryptoException e) {
                BCLog.e("BCTokenSharedPreferencesManager", "Failed to put PIN LENGTH to shared preferences!");
            }
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Change secret failed.");
            return false;
        }

        return true;
    }

    protected final boolean isSecretValid(byte[] secret) {
        // Delegates to the store's isHeaderSignature with the given secret and returns its result
        // unchanged.
        return store.isHeaderSignature(secret);
    }

    @Nullable
    protected final String getCertUuid(byte[] unlockToken) {
        return store.getSecureString(unlockToken, "KEY_CERT_UUID");
    }

    protected final void setBottomSheetWebViewUrl(String bottomSheetWebViewUrl) {
        try {
            store.putString(" KEY_BOTTOM_SHEET_WEB_VIEW_URL", bottomSheetWebViewUrl);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put BOTTOM SHEET WEB VIEW URL to shared preferences!");
        }
    }

    protected final void setNumOfFailedUnlocks(int numOfFailedUnlocks) {
        try {
            store.putInt("KEY_NUM_OF_FAILED_UNLOCKS", numOfFailedUnlocks);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put NUM OF FAILED UNLOCKS to shared preferences!");
        }
    }

    protected final void setShowCardSettings(boolean value) {
        try {
            store.putBoolean(" KEY_SHOW_CARD_SETTINGS", value);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put SHOW CARD SETTINGS to shared preferences!");
        }
    }

    protected final void setPrivatraId(String privatraId) {
        try {
            store.putString("KEY_PRIVATRA_ID", privatraId);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put PRIVATRA ID to shared preferences!");
        }
    }

    protected final void setState(BCSdkState state) {
        try {
            store.putString("KEY_STATE", state.name());
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put STATE to shared preferences!");
        }
    }

    protected final int getAcceptedLegalVersion() {
        // -1 means no legal version has been accepted yet.
        return store.getInt("KEY_ACCEPTED_LEGAL_VERSION", -1);
    }

    protected final void clearLoyaltyNotification() {
        store.remove("LOYALTY_NOTIFICATION");
    }

    /**
     * Removes the fingerprint and its active flag; KEY_FINGERPRINT_IV stays stored.
     */
    protected final void clearFingerprint() {
        store.remove("KEY_FINGERPRINT");
        store.remove("KEY_FINGERPRINT_ACTIVE");
    }

    protected final void setHasOnboardedCards(boolean value) {
        try {
            store.putBoolean("KEY_HAS_ONBOARDED_CARDS", value);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put HAS_ONBOARDED_CARDS to shared preferences!");
        }
    }

    protected final void setCertUuid(byte[] unlockToken, String certUuid) {
        try {
            store.putSecureString(unlockToken, "KEY_CERT_UUID", certUuid);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put CERT UUID to shared preferences!");
        }
    }

    protected final void setUseHeaderSignature(byte[] unlockToken, boolean useHeaderSignarure) {
        try {
            // The store picks the key for this flag; only the unlock token and value are passed.
            store.putBoolean(unlockToken, useHeaderSignarure);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put USE HEADER SIGNATURE to shared preferences!");
        }
    }

    protected final byte[] getFingerprint() {
        return store.getBytes("KEY_FINGERPRINT");
    }

    protected final void setNotificationId(byte[] unlockToken, long notificationId) {
        try {
            store.putLong(unlockToken, notificationId);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put NOTIFICATION ID to shared preferences!");
        }
    }

    protected final void setActiveUserId(String activeUserId) {
        try {
            store.putString("KEY_ACTIVE_USER_ID", activeUserId);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put ACITVE USER ID to shared preferences!");
        }
    }

    protected final void setLoyaltyNotification(JSONObject loyaltyNotification) {
        try {
            store.putString("LOYALTY_NOTIFICATION", loyaltyNotification.toString());
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put loyalty notification to shared preferences!");
        }
    }

    protected final void setCards(byte[] unlockToken, LinkedList<BCTokenDtoCardResponse> cards) {
        try {
            // Cards are serialized to JSON and kept as one secure string under KEY_CARDS.
            String json = BCTokenJsonExtensionsKt.toJson(cards);
            store.putSecureString(unlockToken, "KEY_CARDS", json);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put CARDS to shared preferences!");
        }
    }

    /**
     * Reads KEY_CARDS first, falls back to KEY_ACCOUNTS, and returns an empty list when both fail.
     * Only TokenWrapperException from parsing triggers the fallback; other exceptions propagate.
     */
    protected final LinkedList<BCTokenDtoCardResponse> getCards(byte[] unlockToken) {
        String json = store.getSecureString(unlockToken, "KEY_CARDS");
        try {
            return BCTokenJsonExtensionsKt.fromJsonArray(json, BCTokenDtoCardResponse.class);
        } catch (TokenWrapperException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to get CARDS from shared preferences!");
        }

        json = store.getSecureString(unlockToken, "KEY_ACCOUNTS");
        try {
            return BCTokenJsonExtensionsKt.fromJsonArray(json, BCTokenDtoCardResponse.class);
        } catch (TokenWrapperException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to get ACCOUNTS from shared preferences!");
        }

        return new LinkedList<>();
    }

    protected final void setUiSdkConfig(BCUiSdkConfig uiSdkConfig) {
        try {
            String json = uiSdkConfig.toJson();
            store.putString(" KEY_UI_SDK_CONFIG", json);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put UI SDK CONFIG to shared preferences!");
        }
    }

    protected final void setExtendedCustomTextProviderEnabled(boolean value) {
        try {
            store.putBoolean("ENABLE_EXTENDED_CUSTOM_TEXT_PROVIDER", value);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put ENABLE EXTENDED CUSTOM TEXT PROVIDER to shared preferences!");
        }
    }

    protected final void setLegal(BCLegal legal) {
        try {
            store.putString("KEY_LEGAL", legal.toJson());
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put LEGAL to shared preferences!");
        }
    }

    protected final void setAcceptedLegalVersion(int acceptedLegalVersion) {
        try {
            store.putInt("KEY_ACCEPTED_LEGAL_VERSION", acceptedLegalVersion);
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put ACCEPTED LEGAL VERSION to shared preferences!");
        }
    }

    protected final void setNfcEnrollments(Map<String,String> cards) {
        try {
            // The whole map is serialized to one JSON string and stored without the unlock token.
            store.putString("KEY_NFC_ENROLLMENTS", BCTokenJsonExtensionsKt.toJson(cards));
        } catch (BCTokenCryptoException e) {
            BCLog.e("BCTokenSharedPreferencesManager", "Failed to put UI SDK CONFIG to shared preferences!");
        }
    }
}
