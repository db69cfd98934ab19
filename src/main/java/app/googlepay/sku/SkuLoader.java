/*
 * Fetches Google Play SKU details for one product category and feeds their prices back into the
 * active environment's products. loadSkus collects the gpProductId argument of each product's
 * googleplay payment in the category. It then queries the billing client asynchronously, with this
 * object as the listener. onSkuDetailsResponse stores the results keyed by SKU id, applies prices
 * and reports to the plugin. The state field keeps a second load from starting while one is
 * running, and lets a reload requested mid-query restart the load once the response arrives.
 */
package app.googlepay.sku;

import android.util.Log;

import cc.evrofen.sdk.Env;
import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.ProductInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SkuLoader implements SkuDetailsResponseListener {
    public final GooglePayChannel plugin;
    public final ProductInfo.Category category;
    /**
     * Keyed by the id from getSku, in the order the response listed them; cleared each time
     * loadSkus gets past its Loaded and Loading guard.
     */
    public final Map<String, SkuDetails> skuDetails = new LinkedHashMap<>();
    /**
     * Starts at ToLoad; loadSkus runs from ToLoad, ToReload or Error and only logs for Loaded or
     * Loading.
     */
    public SkuLoadState state = SkuLoadState.ToLoad;

    public SkuLoader(GooglePayChannel mPlugin, ProductInfo.Category category) {
        plugin = mPlugin;
        this.category = category;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        // A null error is treated as success; the tag names the category and callback for the
        // error.
        Error err = plugin.toError(billingResult, category + ".onSkuDetailsResponse");
        if (err != null) {
            Log.i("GooglePay", "SkuLoader: " + category + ": sku error " + err);
            // Details from earlier loads are kept, and Error is not guarded against in loadSkus,
            // so a later call can retry.
            setState(SkuLoadState.Error);
            plugin.failWith(err);
            plugin.processState();
        } else {
            if (list != null) {
                for (SkuDetails details : list) {
                    Log.i("GooglePay", "SkuLoader: " + category + ": sku " + details);
                    skuDetails.put(details.getSku(), details);
                }
                // Prices are pushed only when a list arrived; a null list on success skips pricing
                // but still finishes the load.
                applyPrices();
            }
            // a reload was requested while this load was running
            if (state == SkuLoadState.ToReload) {
                // Restarting here clears the details just stored and sends a fresh query, normally
                // moving the state back to Loading instead of reporting completion.
                loadSkus();
            } else {
                setState(SkuLoadState.Loaded);
                plugin.processState();
            }
        }
    }

    public final ProductInfo.Category getCategory() {
        return category;
    }

    public final Map<String, SkuDetails> getSkuDetails() {
        return skuDetails;
    }

    public final SkuLoadState getState() {
        return state;
    }

    public final void loadSkus() {
        if (state == SkuLoadState.Loaded) {
            Log.i("GooglePay", "SkuLoader: " + category + ": already loaded");
        } else if (state == SkuLoadState.Loading) {
            Log.i("GooglePay", "SkuLoader: " + category + ": already loading");
        } else {
            // Stale entries are dropped so that SKUs removed from the product list do not keep a
            // price.
            skuDetails.clear();
            List<String> skuList = new ArrayList<>();

            Env env = plugin.getSdk().getActiveEnv();
            if (env != null) {
                ProductInfo[] products = env.readProductInfos();
                if (products != null) {
                    // For example, a product in this category whose googleplay payment has args
                    // {gpProductId=coins_100} adds coins_100; products lacking the payment, its
                    // args or that key add nothing.
                    for (ProductInfo product : products) {
                        if (product.getCategory() == category) {
                            ProductInfo.Payment pay = product.findPayment("googleplay");
                            Map<String, String> args = pay != null ? pay.getArgs() : null;
                            String gpProductId = args != null ? args.get("gpProductId") : null;
                            if (gpProductId != null) {
                                skuList.add(gpProductId);
                            }
                        }
                    }
                }
            }
            // With nothing to query the loader becomes Loaded at once, without contacting billing
            // or calling processState.
            if (skuList.isEmpty()) {
                Log.i("GooglePay", "SkuLoader: " + category + ": no any product, ignore");
                setState(SkuLoadState.Loaded);
                return;
            }

            // Set before the async call so a second loadSkus during the query is ignored.
            setState(SkuLoadState.Loading);
            BillingClient billingClient = plugin.getBillingClient();
            if (billingClient != null) {
                SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
                // The plugin maps the category to the billing SKU type for the query.
                String skuType = plugin.toSkuType(category);
                paramsBuilder.setType(skuType);
                paramsBuilder.setSkusList(skuList);
                billingClient.querySkuDetailsAsync(paramsBuilder.build(), this);
            }
        }
    }

    /**
     * Setting the current state again changes nothing and logs nothing.
     */
    public final void setState(SkuLoadState state) {
        if (state != this.state) {
            Log.i("GooglePay", "SkuLoader: " + category + ": " + this.state + " => " + state);
            this.state = state;
        }
    }

    /**
     * Walks the same products as loadSkus and sets each googleplay backend price from the details
     * stored under its gpProductId. If coins_100 is absent from skuDetails, its product gets a
     * null price.
     */
    public final void applyPrices() {
        Env env = plugin.getSdk().getActiveEnv();
        if (env != null) {
            ProductInfo[] products = env.readProductInfos();
            for (ProductInfo product : products) {
                if (product.getCategory() == category) {
                    String gpMethod = "googleplay";
                    ProductInfo.Payment pay = product.findPayment(gpMethod);
                    Map<String, String> args = pay != null ? pay.getArgs() : null;
                    String gpProductId = args != null ? args.get("gpProductId") : null;
                    if (gpProductId != null) {
                        SkuDetails details = skuDetails.get(gpProductId);
                        env.applyProductBackendPrice(product.getId(), gpMethod,
                            details != null
                                ? plugin.toPrice(details)
                                : null);
                    }
                }
            }
        }
    }

    public enum SkuLoadState { ToLoad, Loading, Loaded, ToReload, Error }
}
