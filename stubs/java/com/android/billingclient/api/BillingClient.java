// Stand-in for Google Play Billing Library (com.android.billingclient.api): only the members this app calls.
// The Play store behind it is PlayStoreStandIn (catalogue, payments, availability); every answer
// comes on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int connectionState = DISCONNECTED;
    private BillingClientStateListener stateListener;

    BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return connectionState == CONNECTED;
    }

    /**
     * Binds no Play service, unlike the library: the setup answer is PlayStoreStandIn's setup
     * code, posted on the main looper.
     */
    public void startConnection(final BillingClientStateListener listener) {
        switch (connectionState) {
            case CONNECTED:
                post(() -> listener.onBillingSetupFinished(PlayStoreStandIn.result(PlayStoreStandIn.OK)));
                return;
            case CONNECTING:
                post(() -> listener.onBillingSetupFinished(PlayStoreStandIn.result(PlayStoreStandIn.DEVELOPER_ERROR,
                        "Client is already in the process of connecting to billing service.")));
                return;
            case CLOSED:
                post(() -> listener.onBillingSetupFinished(PlayStoreStandIn.result(PlayStoreStandIn.SERVICE_DISCONNECTED,
                        "Client was already closed and can't be reused.")));
                return;
            default:
                break;
        }
        connectionState = CONNECTING;
        stateListener = listener;
        post(() -> {
            if (connectionState != CONNECTING) {
                return; // ended while connecting
            }
            int code = PlayStoreStandIn.setupResponseCode();
            if (code == PlayStoreStandIn.OK) {
                connectionState = CONNECTED;
                PlayStoreStandIn.connected(this);
            } else {
                connectionState = DISCONNECTED;
            }
            listener.onBillingSetupFinished(PlayStoreStandIn.result(code));
        });
    }

    public void endConnection() {
        PlayStoreStandIn.dropped(this);
        connectionState = CLOSED;
        stateListener = null;
    }

    /**
     * History here lists only skus paid through PlayStoreStandIn since its last reset, not the
     * Play account's purchases.
     */
    public void queryPurchaseHistoryAsync(final String skuType, final PurchaseHistoryResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onPurchaseHistoryResponse(
                    PlayStoreStandIn.result(PlayStoreStandIn.SERVICE_DISCONNECTED), null));
            return;
        }
        post(() -> listener.onPurchaseHistoryResponse(
                PlayStoreStandIn.result(PlayStoreStandIn.OK), PlayStoreStandIn.history(skuType)));
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onSkuDetailsResponse(
                    PlayStoreStandIn.result(PlayStoreStandIn.SERVICE_DISCONNECTED), null));
            return;
        }
        post(() -> listener.onSkuDetailsResponse(PlayStoreStandIn.result(PlayStoreStandIn.OK),
                PlayStoreStandIn.skuDetails(params.skuType, params.skusList)));
    }

    /**
     * Launches the purchase screen: the returned result says whether it was shown; how the flow
     * ends comes later to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen appears, unlike the library. On the main looper the flow ends
        // ITEM_ALREADY_OWNED for an owned sku, OK with one purchase when markPaid was called for
        // it, and USER_CANCELED otherwise.
        if (!isReady()) {
            return PlayStoreStandIn.result(PlayStoreStandIn.SERVICE_DISCONNECTED);
        }
        if (activity == null || params == null || params.skuDetails == null) {
            return PlayStoreStandIn.result(PlayStoreStandIn.DEVELOPER_ERROR, "SkuDetails and an activity must be set.");
        }
        final String sku = params.skuDetails.getSku();
        if (!PlayStoreStandIn.inCatalogue(sku)) {
            return PlayStoreStandIn.result(PlayStoreStandIn.ITEM_UNAVAILABLE);
        }
        PlayStoreStandIn.launched(params);
        post(() -> {
            BillingResult result;
            List<Purchase> purchases = null;
            if (PlayStoreStandIn.isOwned(sku)) {
                result = PlayStoreStandIn.result(PlayStoreStandIn.ITEM_ALREADY_OWNED);
            } else {
                Purchase purchase = PlayStoreStandIn.takePayment(sku);
                if (purchase == null) {
                    result = PlayStoreStandIn.result(PlayStoreStandIn.USER_CANCELED);
                } else {
                    result = PlayStoreStandIn.result(PlayStoreStandIn.OK);
                    purchases = Collections.singletonList(purchase);
                }
            }
            // a closed client no longer hears purchase updates
            if (connectionState != CLOSED) {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            }
        });
        return PlayStoreStandIn.result(PlayStoreStandIn.OK);
    }

    /** The store dropped this connection (PlayStoreStandIn.disconnect). */
    void serviceDisconnected() {
        if (connectionState != CONNECTED) {
            return;
        }
        connectionState = DISCONNECTED;
        final BillingClientStateListener listener = stateListener;
        if (listener != null) {
            post(listener::onBillingServiceDisconnected);
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. "
                        + "Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(context, listener);
        }
    }
}
