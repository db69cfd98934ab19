// Stand-in for Google Play Billing Library (com.android.billingclient.api): only the members this app calls.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;
    private final String priceCurrencyCode;
    private final long priceAmountMicros;

    SkuDetails(String sku, String type, String priceCurrencyCode, long priceAmountMicros) {
        this.sku = sku;
        this.type = type;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Package-private here, so app code cannot call it; the library's getType() is public.
     */
    String getType() {
        return type;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @Override
    public String toString() {
        return "SkuDetails: {sku=" + sku + ", type=" + type + ", price_currency_code=" + priceCurrencyCode
                + ", price_amount_micros=" + priceAmountMicros + "}";
    }
}
