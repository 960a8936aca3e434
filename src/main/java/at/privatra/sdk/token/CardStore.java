/*
 * Caches card DTOs in memory, keyed by card reference, and persists them through
 * TokenPreferencesManager under a byte key. setKey must run before any card operation: each one
 * calls checkUnlocked, which throws BCTokenSDKLockedException while the key is null, and then
 * loadCards, which fills the cache from storage on first use. Each change edits the cached DTO and
 * rewrites the whole card list with setCards. Offline barcode queues are consumed from the front
 * by the pop methods and pruned by the validate methods. clear discards both key and cache, so the
 * next unlock reloads from storage.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

final class CardStore {
    /**
     * Persistence backend; every write hands it the complete card list together with the key.
     */
    private TokenPreferencesManager storage;
    /**
     * Key passed to storage on every read and write; null means locked and makes every card
     * operation throw.
     */
    private byte[] key;
    /**
     * Null until first use after construction or clear. Order follows the stored list, or the
     * server list after replaceCards.
     */
    private LinkedHashMap<String, BCTokenDtoCardResponse> cards;

    protected CardStore(TokenPreferencesManager tokenPreferencesManager) {
        this.storage = tokenPreferencesManager;
        this.key = null;
        this.cards = null;
    }

    protected final void setKey(byte[] key) {
        this.key = key;
    }

    protected final void clear() {
        this.key = null;
        this.cards = null;
    }

    /**
     * Builds the cache only when it is null, so later calls reuse it. A duplicate reference keeps
     * its first position, but the later DTO replaces the value. getCards must return a non-null
     * collection.
     */
    private void loadCards() {
        if (this.cards == null) {
            Collection<BCTokenDtoCardResponse> cards = this.storage.getCards(this.key);
            this.cards = new LinkedHashMap<>();
            Iterator<BCTokenDtoCardResponse> it = cards.iterator();
            while (it.hasNext()) {
                BCTokenDtoCardResponse next = it.next();
                this.cards.put(next.getReference(), next);
            }
        }
    }

    /**
     * Runs first in every card operation, so the cache is never loaded or written without a key.
     */
    protected final void checkUnlocked() throws BCTokenException {
        if (this.key == null) {
            throw new BCTokenSDKLockedException();
        }
    }

    /**
     * Maps a card reference to the card's id; returns null when no cached card has that reference.
     */
    protected final String getCardId(String str) throws BCTokenException {
        checkUnlocked();
        loadCards();
        BCTokenDtoCardResponse response = this.cards.get(str);
        if (response != null) {
            return response.getId();
        }
        return null;
    }

    /**
     * Joins the ap barcode strings with commas and no spaces, e.g. barcodes A and B give "A,B". An
     * unknown reference or a null list gives an empty string.
     */
    protected final String getOfflineApBarcodesCsv(String str) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.containsKey(str)) {
            LinkedList<BCTokenDtoBarcodeResponse> offlineApBarcodes = this.cards.get(str).getOfflineApBarcodes();
            if (offlineApBarcodes != null) {
                StringBuilder sb = new StringBuilder();
                // first suppresses the separator before the first element, so the result has no
                // leading comma.
                boolean first = true;
                Iterator<BCTokenDtoBarcodeResponse> it = offlineApBarcodes.iterator();
                while (it.hasNext()) {
                    BCTokenDtoBarcodeResponse next = it.next();
                    if (!first) {
                        sb.append(",");
                    } else {
                        first = false;
                    }
                    sb.append(next.getBarcode());
                }
                return sb.toString();
            }
            return "";
        }
        return "";
    }

    /**
     * Same comma joining as getOfflineApBarcodesCsv, applied to the regular offline barcodes.
     */
    protected final String getOfflineBarcodesCsv(String str) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.containsKey(str)) {
            LinkedList<BCTokenDtoBarcodeResponse> offlineBarcodes = this.cards.get(str).getOfflineBarcodes();
            if (offlineBarcodes != null) {
                StringBuilder sb = new StringBuilder();
                boolean first = true;
                Iterator<BCTokenDtoBarcodeResponse> it = offlineBarcodes.iterator();
                while (it.hasNext()) {
                    BCTokenDtoBarcodeResponse next = it.next();
                    if (!first) {
                        sb.append(",");
                    } else {
                        first = false;
                    }
                    sb.append(next.getBarcode());
                }
                return sb.toString();
            }
            return "";
        }
        return "";
    }

    /**
     * Returns whatever list the DTO hands back, or a new empty list when the card is unknown or
     * its list is null, so callers never see null.
     */
    protected final LinkedList<BCTokenDtoUsedToken> getUsedApTokens(String str) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.containsKey(str)) {
            LinkedList<BCTokenDtoUsedToken> usedApTokens = this.cards.get(str).getUsedApTokens();
            if (usedApTokens != null) {
                return usedApTokens;
            }
            return new LinkedList<>();
        }
        return new LinkedList<>();
    }

    /**
     * Same lookup as getUsedApTokens, for the regular used tokens.
     */
    protected final LinkedList<BCTokenDtoUsedToken> getUsedTokens(String str) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.containsKey(str)) {
            LinkedList<BCTokenDtoUsedToken> usedTokens = this.cards.get(str).getUsedTokens();
            if (usedTokens != null) {
                return usedTokens;
            }
            return new LinkedList<>();
        }
        return new LinkedList<>();
    }

    /**
     * Takes the first ap barcode and persists the shortened queue; e.g. a queue of X, Y returns X
     * and stores Y. Returns null when the card is unknown or the queue is null or empty.
     */
    protected final String popApBarcode(String str) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.containsKey(str)) {
            LinkedList<BCTokenDtoBarcodeResponse> offlineApBarcodes = this.cards.get(str).getOfflineApBarcodes();
            if (offlineApBarcodes != null && offlineApBarcodes.size() > 0) {
                // pop removes the head of the LinkedList, so barcodes are handed out in stored
                // order.
                BCTokenDtoBarcodeResponse pop = offlineApBarcodes.pop();
                BCLog.d("BCTokenCardManager", "Pop ap barcode for " + str + ": " + pop.toString());
                // Writing back immediately keeps the popped barcode out of storage, so a reload
                // after clear cannot hand it out again.
                storeApBarcodes(str, offlineApBarcodes);
                return pop.getBarcode();
            }
        }
        BCLog.d("BCTokenCardManager", "Pop ap barcode for " + str + ": null");
        return null;
    }

    /**
     * Same pop-and-persist behaviour as popApBarcode, for the regular offline barcodes.
     */
    protected final String popBarcode(String str) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.containsKey(str)) {
            LinkedList<BCTokenDtoBarcodeResponse> offlineBarcodes = this.cards.get(str).getOfflineBarcodes();
            if (offlineBarcodes != null && offlineBarcodes.size() > 0) {
                BCTokenDtoBarcodeResponse pop = offlineBarcodes.pop();
                BCLog.d("BCTokenCardManager", "Pop barcode for " + str + ": " + pop.toString());
                storeBarcodes(str, offlineBarcodes);
                return pop.getBarcode();
            }
        }
        BCLog.d("BCTokenCardManager", "Pop barcode for " + str + ": null");
        return null;
    }

    /**
     * Storage is rewritten only when a card was actually removed; an unknown reference changes
     * nothing.
     */
    protected final void removeCard(String str) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.remove(str) != null) {
            this.storage.setCards(this.key, new LinkedList(this.cards.values()));
        }
    }

    /**
     * Keeps only barcodes whose validUntil is set and lies after now, preserving their order, then
     * persists the filtered list. E.g. entries valid until yesterday, until tomorrow and unset
     * leave only the tomorrow entry. Nothing is written when the card is unknown or its list is
     * null or empty.
     */
    protected final void validateApBarcodes(String str) throws BCTokenException {
        checkUnlocked();
        loadCards();
        BCLog.d("BCTokenCardManager", "Validate ap barcodes for " + str);
        if (this.cards.containsKey(str)) {
            LinkedList<BCTokenDtoBarcodeResponse> offlineApBarcodes = this.cards.get(str).getOfflineApBarcodes();
            if (offlineApBarcodes != null && offlineApBarcodes.size() > 0) {
                Date date = new Date();
                LinkedList<BCTokenDtoBarcodeResponse> linkedList = new LinkedList<>();
                Iterator<BCTokenDtoBarcodeResponse> it = offlineApBarcodes.iterator();
                while (it.hasNext()) {
                    BCTokenDtoBarcodeResponse next = it.next();
                    // after() is strict, so a barcode expiring at exactly this instant is dropped
                    // too.
                    if (next.getValidUntil() != null && next.getValidUntil().after(date)) {
                        linkedList.addLast(next);
                    }
                }
                storeApBarcodes(str, linkedList);
            }
        }
    }

    /**
     * Same expiry filtering as validateApBarcodes, for the regular offline barcodes.
     */
    protected final void validateBarcodes(String str) throws BCTokenException {
        checkUnlocked();
        loadCards();
        BCLog.d("BCTokenCardManager", "Validate barcodes for " + str);
        if (this.cards.containsKey(str)) {
            LinkedList<BCTokenDtoBarcodeResponse> offlineBarcodes = this.cards.get(str).getOfflineBarcodes();
            if (offlineBarcodes != null && offlineBarcodes.size() > 0) {
                Date date = new Date();
                LinkedList<BCTokenDtoBarcodeResponse> linkedList = new LinkedList<>();
                Iterator<BCTokenDtoBarcodeResponse> it = offlineBarcodes.iterator();
                while (it.hasNext()) {
                    BCTokenDtoBarcodeResponse next = it.next();
                    if (next.getValidUntil() != null && next.getValidUntil().after(date)) {
                        linkedList.addLast(next);
                    }
                }
                storeBarcodes(str, linkedList);
            }
        }
    }

    /**
     * push inserts at the front, so the result is in reverse cache order, e.g. cached A, B, C
     * yields C, B, A.
     */
    protected final LinkedList listCards() throws BCTokenException {
        checkUnlocked();
        loadCards();
        LinkedList linkedList = new LinkedList();
        Iterator<Map.Entry<String, BCTokenDtoCardResponse>> it = this.cards.entrySet().iterator();
        while (it.hasNext()) {
            linkedList.push(it.next().getValue().toBCCard());
        }
        return linkedList;
    }

    /**
     * Returns the BCCard form of the cached card, or null when the reference is unknown.
     */
    protected final BCCard getCard(String str) throws BCTokenException {
        checkUnlocked();
        loadCards();
        BCTokenDtoCardResponse response = this.cards.get(str);
        if (response != null) {
            return response.toBCCard();
        }
        return null;
    }

    /**
     * Replaces the used tokens with an empty list and persists; an unknown reference is ignored.
     */
    protected final void clearUsedTokens(String str) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.containsKey(str)) {
            this.cards.get(str).setUsedTokens(new LinkedList<>());
            this.storage.setCards(this.key, new LinkedList(this.cards.values()));
            BCLog.d("BCTokenCardManager", "Cleared used tokens for " + str + " in shared preferences");
        }
    }

    /**
     * Overwrites the card's offline barcodes with the given list and persists all cards.
     * popBarcode and validateBarcodes use it as their write-back step; unknown references are
     * ignored without error.
     */
    protected final void storeBarcodes(String str, LinkedList<BCTokenDtoBarcodeResponse> linkedList) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.containsKey(str)) {
            this.cards.get(str).setOfflineBarcodes(linkedList);
            this.storage.setCards(this.key, new LinkedList(this.cards.values()));
            BCLog.d("BCTokenCardManager", "Stored barcodes for " + str + " in shared preferences " + TextUtils.join(", ", linkedList));
        }
    }

    /**
     * Rebuilds the cache from a server list. Cards in DELETED state are dropped, cards already
     * cached are merged with update and keep their existing DTO, and new cards are taken as given.
     * Cached cards missing from the list disappear, and the new order follows the server list.
     */
    protected final void replaceCards(LinkedList<BCTokenDtoCardResponse> linkedList) throws BCTokenException {
        checkUnlocked();
        loadCards();
        LinkedHashMap<String, BCTokenDtoCardResponse> linkedHashMap = new LinkedHashMap<>();
        Iterator<BCTokenDtoCardResponse> it = linkedList.iterator();
        while (it.hasNext()) {
            BCTokenDtoCardResponse next = it.next();
            // If valueOf rejects the state string, the exception leaves before the cache or
            // storage has changed.
            if (BCCardState.valueOf(next.getState()) != BCCardState.DELETED) {
                if (this.cards.containsKey(next.getReference())) {
                    BCTokenDtoCardResponse existing = this.cards.get(next.getReference());
                    existing.update(next);
                    linkedHashMap.put(existing.getReference(), existing);
                } else {
                    linkedHashMap.put(next.getReference(), next);
                }
            }
        }
        // The cache is swapped only after the loop finishes, so an exception midway leaves the old
        // cache in place.
        this.cards = linkedHashMap;
        this.storage.setCards(this.key, new LinkedList(linkedHashMap.values()));
    }

    /**
     * Appends one used token, creating the list when the DTO has none, then persists; an unknown
     * reference is ignored.
     */
    protected final void storeUsedTokens(String str, BCTokenDtoUsedToken usedToken) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.containsKey(str)) {
            LinkedList<BCTokenDtoUsedToken> usedTokens = this.cards.get(str).getUsedTokens();
            if (usedTokens == null) {
                usedTokens = new LinkedList<>();
            }
            usedTokens.add(usedToken);
            this.cards.get(str).setUsedTokens(usedTokens);
            this.storage.setCards(this.key, new LinkedList(this.cards.values()));
            BCLog.d("BCTokenCardManager", "Stored used tokens for " + str + " in shared preferences " + TextUtils.join(", ", usedTokens));
        }
    }

    /**
     * Replaces the used ap tokens with an empty list and persists, but only when the card exists.
     */
    protected final void clearUsedApTokens(String str) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.containsKey(str)) {
            this.cards.get(str).setUsedApTokens(new LinkedList<>());
            this.storage.setCards(this.key, new LinkedList(this.cards.values()));
            BCLog.d("BCTokenCardManager", "Cleared used ap tokens for " + str + " in shared preferences");
        }
    }

    /**
     * Upserts a card. A known reference is merged into the cached DTO with update, keeping its
     * position; a new one is appended at the end. Storage is rewritten in both cases.
     */
    protected final void saveCard(BCTokenDtoCardResponse response) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.containsKey(response.getReference())) {
            this.cards.get(response.getReference()).update(response);
        } else {
            this.cards.put(response.getReference(), response);
        }
        this.storage.setCards(this.key, new LinkedList(this.cards.values()));
    }

    /**
     * Sets the card's portal URL and persists; unknown references are ignored.
     */
    protected final void storePortalUrl(String str, String portalUrl) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.containsKey(str)) {
            this.cards.get(str).setPortalUrl(portalUrl);
            this.storage.setCards(this.key, new LinkedList(this.cards.values()));
            BCLog.d("BCTokenCardManager", "Stored portalUrl for " + str + " in shared preferences " + portalUrl);
        }
    }

    /**
     * Same as storeBarcodes for the ap barcode list; popApBarcode and validateApBarcodes use it as
     * their write-back step.
     */
    protected final void storeApBarcodes(String str, LinkedList<BCTokenDtoBarcodeResponse> linkedList) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.containsKey(str)) {
            this.cards.get(str).setOfflineApBarcodes(linkedList);
            this.storage.setCards(this.key, new LinkedList(this.cards.values()));
            BCLog.d("BCTokenCardManager", "Stored ap barcodes for " + str + " in shared preferences " + TextUtils.join(", ", linkedList));
        }
    }

    /**
     * The first log line records the request even when the reference is unknown and nothing is
     * cleared.
     */
    protected final void clearOfflineApBarcodes(String str) throws BCTokenException {
        checkUnlocked();
        loadCards();
        BCLog.d("BCTokenCardManager", "Clear offline ap barcodes for " + str);
        if (this.cards.containsKey(str)) {
            this.cards.get(str).setOfflineApBarcodes(new LinkedList<>());
            this.storage.setCards(this.key, new LinkedList(this.cards.values()));
            BCLog.d("BCTokenCardManager", "Cleared offline ap barcodes for " + str + " in shared preferences ");
        }
    }

    /**
     * Same append-and-persist as storeUsedTokens, applied to the used ap tokens.
     */
    protected final void storeUsedApTokens(String str, BCTokenDtoUsedToken usedToken) throws BCTokenException {
        checkUnlocked();
        loadCards();
        if (this.cards.containsKey(str)) {
            LinkedList<BCTokenDtoUsedToken> usedApTokens = this.cards.get(str).getUsedApTokens();
            if (usedApTokens == null) {
                usedApTokens = new LinkedList<>();
            }
            usedApTokens.add(usedToken);
            this.cards.get(str).setUsedApTokens(usedApTokens);
            this.storage.setCards(this.key, new LinkedList(this.cards.values()));
            BCLog.d("BCTokenCardManager", "Stored used ap tokens for " + str + " in shared preferences " + TextUtils.join(", ", usedApTokens));
        }
    }
}
