// Stand-in for Google Play Billing Library (com.android.billingclient.api): only the members this app calls.
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    private final String sku;
    private final long purchaseTime;
    private final String purchaseToken;

    PurchaseHistoryRecord(String sku, long purchaseTime, String purchaseToken) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Prints three fields as key=value text; the library prints the record's original purchase
     * JSON.
     */
    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: {productId=" + sku + ", purchaseTime=" + purchaseTime
                + ", purchaseToken=" + purchaseToken + "}";
    }
}
