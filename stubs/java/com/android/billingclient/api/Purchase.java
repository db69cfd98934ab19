// Stand-in for Google Play Billing Library (com.android.billingclient.api): only the members this app calls.
package com.android.billingclient.api;

public final class Purchase {
    private final String sku;
    private final String orderId;
    private final String purchaseToken;

    Purchase(String sku, String orderId, String purchaseToken) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Lists three fields here; the library's toString prints the purchase's original JSON.
     */
    @Override
    public String toString() {
        return "Purchase. Json: {orderId=" + orderId + ", productId=" + sku + ", purchaseToken=" + purchaseToken + "}";
    }
}
