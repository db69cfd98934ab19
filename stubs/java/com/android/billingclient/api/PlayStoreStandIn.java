// Stand-in for the Google Play store that the Play Billing Library talks to. Not part of the real
// library: tests and a run's set-up fill it through its public static setters. It starts empty:
// no catalogue, nothing paid, setup answers OK. A purchase flow is never paid unless markPaid was
// called for its sku; an unpaid flow ends with USER_CANCELED.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PlayStoreStandIn {
    // BillingClient.BillingResponseCode values
    public static final int SERVICE_TIMEOUT = -3;
    public static final int FEATURE_NOT_SUPPORTED = -2;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ERROR = 6;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;

    /** What a launched purchase flow was asked for. */
    public static final class Launch {
        public final String sku;
        public final String obfuscatedAccountId;
        public final String obfuscatedProfileId;

        Launch(String sku, String obfuscatedAccountId, String obfuscatedProfileId) {
            this.sku = sku;
            this.obfuscatedAccountId = obfuscatedAccountId;
            this.obfuscatedProfileId = obfuscatedProfileId;
        }
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static final Map<String, PurchaseHistoryRecord> owned = new LinkedHashMap<>();
    private static final Map<String, String> ownedType = new LinkedHashMap<>();
    private static final List<BillingClient> connectedClients = new ArrayList<>();
    private static int setupResponseCode = OK;
    private static Launch lastLaunch;
    private static long orderCount;

    private PlayStoreStandIn() {
    }

    // ---- setters and looks for tests / a run's set-up ----

    /** Empties the store: no catalogue, nothing paid or owned, setup answers OK, no connections. */
    public static synchronized void reset() {
        catalogue.clear();
        paid.clear();
        owned.clear();
        ownedType.clear();
        connectedClients.clear();
        setupResponseCode = OK;
        lastLaunch = null;
    }

    /** Adds or replaces a catalogue item; skuType is "inapp" or "subs". */
    public static synchronized void putSku(String sku, String skuType, String priceCurrencyCode, long priceAmountMicros) {
        catalogue.put(sku, new SkuDetails(sku, skuType, priceCurrencyCode, priceAmountMicros));
    }

    public static synchronized void removeSku(String sku) {
        catalogue.remove(sku);
    }

    /** The next purchase flow of this sku that ends gets paid (the sku is then owned). */
    public static synchronized void markPaid(String sku) {
        paid.add(sku);
    }

    public static synchronized boolean isOwned(String sku) {
        return owned.containsKey(sku);
    }

    /** The response code that the next startConnection answers with (OK by default). */
    public static synchronized void setSetupResponseCode(int code) {
        setupResponseCode = code;
    }

    /** Drops every connected client; each hears onBillingServiceDisconnected on the main looper. */
    public static void disconnect() {
        List<BillingClient> clients;
        synchronized (PlayStoreStandIn.class) {
            clients = new ArrayList<>(connectedClients);
            connectedClients.clear();
        }
        for (BillingClient client : clients) {
            client.serviceDisconnected();
        }
    }

    /** The last purchase flow launched, or null. */
    public static synchronized Launch lastLaunch() {
        return lastLaunch;
    }

    // ---- the client's side ----

    static BillingResult result(int code) {
        return result(code, "");
    }

    static BillingResult result(int code, String debugMessage) {
        return new BillingResult(code, debugMessage);
    }

    static synchronized int setupResponseCode() {
        return setupResponseCode;
    }

    static synchronized void connected(BillingClient client) {
        if (!connectedClients.contains(client)) {
            connectedClients.add(client);
        }
    }

    static synchronized void dropped(BillingClient client) {
        connectedClients.remove(client);
    }

    static synchronized boolean inCatalogue(String sku) {
        return catalogue.containsKey(sku);
    }

    /** Catalogue items of that type among the asked skus; unknown skus are left out. */
    static synchronized List<SkuDetails> skuDetails(String skuType, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails details = catalogue.get(sku);
            if (details != null && details.getType().equals(skuType) && !found.contains(details)) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized void launched(BillingFlowParams params) {
        lastLaunch = new Launch(params.skuDetails.getSku(), params.obfuscatedAccountId, params.obfuscatedProfileId);
    }

    /** Pays a flow of this sku if it was marked paid: the sku becomes owned. Null when unpaid. */
    static synchronized Purchase takePayment(String sku) {
        SkuDetails details = catalogue.get(sku);
        if (details == null || !paid.remove(sku)) {
            return null;
        }
        orderCount++;
        String orderId = String.format("GPA.%04d-%04d-%04d-%05d", 3300, 0, 0, orderCount);
        String token = UUID.randomUUID().toString();
        owned.put(sku, new PurchaseHistoryRecord(sku, System.currentTimeMillis(), token));
        ownedType.put(sku, details.getType());
        return new Purchase(sku, orderId, token);
    }

    /** Owned records of that type. */
    static synchronized List<PurchaseHistoryRecord> history(String skuType) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Map.Entry<String, PurchaseHistoryRecord> entry : owned.entrySet()) {
            if (skuType.equals(ownedType.get(entry.getKey()))) {
                records.add(entry.getValue());
            }
        }
        return records;
    }
}
