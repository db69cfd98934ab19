/*
 * Implements a Play Billing payment backend that the Sdk calls to start and cancel purchase
 * requests. One State field drives processState: Init connects the BillingClient, QuerySkus waits
 * on the two SkuLoader categories, Established launches the purchase flow for the single held
 * request, and Successed, Canceled and Error close the connection. The billing callbacks for
 * setup, purchase updates and purchase history change the state and call processState again. A
 * monitor on product-info updates marks the categories for reload and restarts the machine when no
 * purchase is under way. Results go back through setError or setSuccess on the held
 * PaymentRequest.
 */
package app.googlepay.sku;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.SdkComponent;

import cc.evrofen.sdk.Env;
import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.Event;
import cc.evrofen.sdk.Monitor;
import cc.evrofen.sdk.PaymentBackend;
import cc.evrofen.sdk.PaymentProgress;
import cc.evrofen.sdk.PaymentRequest;
import cc.evrofen.sdk.Price;
import cc.evrofen.sdk.ProductInfo;
import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.UserOrder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import kotlin.NoWhenBranchMatchedException;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class GooglePayChannel implements SdkComponent, PurchasesUpdatedListener, BillingClientStateListener, PurchaseHistoryResponseListener {
    public final boolean debugLog;
    /**
     * Set once in the constructor. When false, the constructor reports BackendNotInstall instead
     * of starting the machine, and startRequest fails each request at once.
     */
    public final boolean googlePlayInstalled;
    public final Context context;
    public final Sdk sdk;
    /**
     * Subscribed to EnvProductInfoUpdated in the constructor, then released and set to null by
     * destory.
     */
    public Monitor monitor;
    /**
     * Current step of the connection and purchase machine. In this class it changes only through
     * setState, so every transition is logged.
     */
    public State state = State.Init;
    /**
     * The one request being served. A new startRequest replaces it, and cancelRequest and
     * dispatchRequestError set it to null.
     */
    public PaymentRequest request;

    /**
     * Built lazily by connectBillingClient and set to null by closeConnection, so each connection
     * after a close uses a newly built client.
     */
    public BillingClient billingClient;
    /**
     * Handle from registerPaymentBackend. It reports a missing Play Store and is released in
     * destory.
     */
    public PaymentBackend backend;
    /**
     * Replaced in the constructor by two loaders, one for Once and one for Subs. processState and
     * findCategory read SKUs through this list.
     */
    public List<SkuLoader> skuCategories = new ArrayList<>();

    public GooglePayChannel(Context context, Sdk sdk, boolean debugLog) {
        this.context = context;
        this.sdk = sdk;
        this.debugLog = debugLog;
        // "com.android.vending" is the Play Store package name, so without it no billing
        // connection is attempted here.
        this.googlePlayInstalled = sdk.isPackageInstalled("com.android.vending");

        skuCategories = CollectionsKt.listOf(new SkuLoader[] { new SkuLoader(this, ProductInfo.Category.Once), new SkuLoader(this, ProductInfo.Category.Subs) });

        // Registers under "googleplay" with "gpProductId" as the channel argument that later SKU
        // lookups read from each request. The two callbacks forward to startRequest and
        // cancelRequest.
        backend = sdk.registerPaymentBackend("googleplay", new String[] { "gpProductId" },
                new Function1() {
                    @Override
                    public Object invoke(Object arg) {
                        startRequest((PaymentRequest) arg);
                        return Unit.INSTANCE;
                    }
                },
                new Function1() {
                    @Override
                    public Object invoke(Object arg) {
                        cancelRequest((PaymentRequest) arg);
                        return Unit.INSTANCE;
                    }
                }, null, null);

        // With the Play Store present, processState runs from Init, which starts connecting the
        // billing client straight away.
        if (!googlePlayInstalled) {
            Log.e(getTag(), "not installed");
            if (backend != null) {
                backend.reportError(new Error(Error.PaymentError.BackendNotInstall, null));
            }
        } else {
            processState();
        }

        monitor = sdk.createMonitor(new Function1() {
            @Override
            public Object invoke(Object arg) {
                // product info changed: loaded or pending categories have to be queried again
                for (SkuLoader category : skuCategories) {
                    switch (category.getState()) {
                        case Loaded:
                            category.setState(SkuLoader.SkuLoadState.ToReload);
                            break;
                        case Loading:
                        case Error:
                            category.setState(SkuLoader.SkuLoadState.ToLoad);
                            break;
                        default:
                            break;
                    }
                }

                // During a purchase the machine is left alone. Otherwise a reset to Init
                // reconnects, and the QuerySkus step loads the categories marked above.
                if (!isPurchaseFlowActive()) {
                    setState(State.Init);
                    processState();
                }
                return Unit.INSTANCE;
            }
        });
        monitor.subscribe(Event.Type.EnvProductInfoUpdated);
    }

    // result of a launched purchase flow
    @Override
    public void onPurchasesUpdated(BillingResult ret, List<Purchase> list) {
        // Updates outside PurchaseNew are logged and dropped, for example after cancelRequest
        // moved the state to Canceled.
        if (state != State.PurchaseNew) {
            Log.i(getTag(), "onPurchasesUpdated: ignore in state " + state);
            return;
        }

        // With no held request there is nothing to report to, so the update is dropped and the
        // state stays PurchaseNew.
        if (request == null) {
            Log.i(getTag(), "onPurchasesUpdated: ignore for no request");
            return;
        }

        Error err = toError(ret, "onPurchasesUpdated");
        if (err != null) {
            if (debugLog) {
                Log.i(getTag(), "onPurchasesUpdated: err " + err);
            }

            // An already-owned item is not treated as a failure. The purchase history is queried
            // for its token instead, and the result goes to onPurchaseHistoryResponse.
            if (err.getSource() == Error.ErrorSource.Payment && err.getPaymentError() == Error.PaymentError.BackendAlreadyPaied) {
                // already owned: look the purchase up in the history instead
                setState(State.PurchaseQuery);
                // The history query uses the SKU type of the request's category, so a subscription
                // searches "subs" records and a one-time item searches "inapp" records.
                UserOrder.ProductInfo productInfo = request.getProgress().getProductInfo();
                billingClient.queryPurchaseHistoryAsync(toSkuType(productInfo.getCategory()), (PurchaseHistoryResponseListener) this);
                return;
            }

            // failWith sets Error and reports err on the request. The processState that follows
            // closes the connection.
            failWith(err);
            processState();
        } else {
            // A missing gpProductId is compared as an empty string.
            String reqProductId = request.getProgress().getPaymentChannelArg("gpProductId");
            String productId = reqProductId != null ? reqProductId : "";
            Purchase result = null;
            if (list != null) {
                Iterator<Purchase> iterator = list.iterator();

                while (iterator.hasNext()) {
                    Purchase currentPurchase = iterator.next();
                    // Only the first purchase whose getSku() equals the requested product id is used.
                    // Other purchases in the same update are ignored.
                    if (Intrinsics.areEqual(productId, currentPurchase.getSku())) {
                        result = currentPurchase;
                        break;
                    }
                }
            }

            if (result == null) {
                // failWith moves to Error, so the processState that follows closes the connection.
                failWith(new Error(Error.PaymentError.BackendInternal, "NoRequestPurchase@onPurchasesUpdated"));
                processState();
            } else {
                // Both values go into the success map given to the request.
                String orderId = result.getOrderId();
                String purchaseToken = result.getPurchaseToken();
                dispatchSuccess(orderId, purchaseToken);
            }
        }
    }

    @Override
    public String getTag() {
        return "GooglePay";
    }

    // result of the purchase history query
    @Override
    public void onPurchaseHistoryResponse(BillingResult ret, List<PurchaseHistoryRecord> list) {
        // Only a query started by the already-owned path in onPurchasesUpdated is answered. Other
        // states, such as Canceled after cancelRequest, drop the response.
        if (state != State.PurchaseQuery) {
            Log.i(getTag(), "onPurchaseHistoryResponse: ignore in state " + state);
        } else if (request == null) {
            Log.i(getTag(), "onPurchaseHistoryResponse: ignore for no request");
        } else {
            Error err = toError(ret, "onPurchaseHistoryResponse");
            if (err != null) {
                if (debugLog) {
                    Log.i(getTag(), "onPurchaseHistoryResponse: err " + err);
                }

                failWith(err);
                processState();
            } else {
                String productId = request.getProgress().getPaymentChannelArg("gpProductId");
                String reqProductId = productId != null ? productId : "";

                // keep the most recent record of the requested product
                PurchaseHistoryRecord goods = null;
                if (list != null) {
                    for (PurchaseHistoryRecord currentPurchase : list) {
                        Log.i(getTag(), String.valueOf(currentPurchase));
                        if (Intrinsics.areEqual(reqProductId, currentPurchase.getSku())) {
                            // getPurchaseTime() of each record is compared and the highest wins. On a tie the
                            // earlier record is kept. For values 100, 300, 300, the first 300 is
                            // chosen.
                            if (goods != null && currentPurchase.getPurchaseTime() <= goods.getPurchaseTime()) {
                                continue;
                            }
                            goods = currentPurchase;
                        }
                    }
                }

                if (goods == null) {
                    failWith(new Error(Error.PaymentError.BackendInternal, "NoRequestPurchase@onPurchasesUpdated"));
                    processState();
                } else {
                    // History records pass null as the order id, so the success map carries only
                    // gpPurchaseToken.
                    String purchaseToken = goods.getPurchaseToken();
                    dispatchSuccess(null, purchaseToken);
                }
            }
        }
    }

    // billing client setup finished
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // On failure the state becomes Error without a processState call. A later startRequest
        // resets Error to Init and reconnects. On success the SKU query step runs.
        Error err = toError(billingResult, "onBillingSetupFinished");
        if (err != null) {
            if (debugLog) {
                Log.i(getTag(), "onBillingSetupFinished: err " + err);
            }

            failWith(err);
        } else {
            setState(State.QuerySkus);
            processState();
        }
    }

    // billing service disconnected
    @Override
    public void onBillingServiceDisconnected() {
        if (debugLog) {
            Log.i(getTag(), "onBillingServiceDisconnected");
        }

        // Like a failed setup, this leaves the state at Error and fails the held request with
        // "Disconnected".
        failWith(new Error(Error.PaymentError.BackendInternal, "Disconnected"));
    }

    @Override
    public void destory() {
        // The billing connection is ended first, then the monitor and backend are released, and
        // their references are set to null.
        closeConnection();

        if (monitor != null) {
            monitor.release();
        }

        monitor = null;

        if (backend != null) {
            backend.release();
        }

        backend = null;
    }

    public final Error toError(BillingResult billingResult, String op) {
        Error error;
        int code = billingResult.getResponseCode();
        String msg = billingResult.getDebugMessage();
        switch (code) {
            case -3:
                error = new Error(Error.PaymentError.BackendTimeout, msg + '@' + op);
                return error;
            case -2:
                error = new Error(Error.PaymentError.BackendInternal, "FEATURE_NOT_SUPPORTED(" + msg + ")@" + op);
                return error;
            case -1:
                error = new Error(Error.PaymentError.BackendInternal, "SERVICE_DISCONNECTED(" + msg + ")@" + op);
                return error;
            case 0:
                return null;
            case 1:
                error = new Error(Error.PaymentError.BackendUserCancel, msg + '@' + op);
                break;
            case 2:
                error = new Error(Error.PaymentError.BackendNetwork, msg + '@' + op);
                break;
            case 3:
                error = new Error(Error.PaymentError.BackendInternal, "BILLING_UNAVAILABLE(" + msg + ")@" + op);
                break;
            case 4:
                error = new Error(Error.PaymentError.BackendNoProduct, msg + '@' + op);
                break;
            case 5:
                error = new Error(Error.PaymentError.BackendInternal, "DEVELOPER_ERROR(" + msg + ")@" + op);
                break;
            case 6:
                error = new Error(Error.PaymentError.BackendInternal, "ERROR(" + msg + ")@" + op);
                break;
            case 7:
                // This is the only code mapped to BackendAlreadyPaied, which onPurchasesUpdated
                // answers with a history query instead of a failure.
                error = new Error(Error.PaymentError.BackendAlreadyPaied, "ITEM_ALREADY_OWNED(" + msg + ")@" + op);
                break;
            case 8:
                error = new Error(Error.PaymentError.BackendInternal, "ITEM_NOT_OWNED(" + msg + ")@" + op);
                break;
            default:
                error = new Error(Error.PaymentError.BackendInternal, "(code=" + code + ", msg=" + msg + ")@" + op);
        }

        return error;
    }

    public final Price toPrice(SkuDetails sku) {
        String currency = sku.getPriceCurrencyCode();
        // The amount from getPriceAmountMicros() is passed with 6 as the third argument. This matches a micro-unit
        // amount, such as 1990000 for 1.99.
        return new Price(currency, sku.getPriceAmountMicros(), 6);
    }

    public final void cancelRequest(PaymentRequest request) {
        // Only the held request can be cancelled, compared with a null-tolerant equals. A
        // different request is logged and changes nothing.
        if (!Intrinsics.areEqual(this.request, request)) {
            Log.e(getTag(), "cancelRequest: " + request + ", mismatch");
        } else {
            if (debugLog) {
                Log.i(getTag(), "cancelRequest: " + request);
            }

            // The request is cleared in every state. During setup, the Established step then finds
            // no request and closes the connection instead of launching a purchase.
            this.request = null;
            switch (state) {
                case PurchaseNew:
                // Canceled makes later purchase and history callbacks be ignored, because they
                // accept only PurchaseNew or PurchaseQuery. processState then closes the
                // connection.
                case PurchaseQuery:
                    setState(State.Canceled);
                    processState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps a category to the Play Billing SKU type passed to queryPurchaseHistoryAsync: Once gives
     * "inapp" and Subs gives "subs". Any other category throws NoWhenBranchMatchedException.
     */
    public final String toSkuType(ProductInfo.Category category) {
        String skuType;
        switch (category) {
            case Once:
                skuType = "inapp";
                break;
            case Subs:
                skuType = "subs";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return skuType;
    }

    // runs the state machine until the state stops changing
    public final void processState() {
        // last holds the state handled in the previous pass, and the loop ends once a pass leaves
        // the state unchanged. For example, Init calls connectBillingClient, which sets
        // Connecting. The next pass hits the default branch, and the third pass sees no change and
        // returns, leaving onBillingSetupFinished to continue.
        State last = null;

        while (true) {
            State current = state;
            if (last == current) {
                return;
            }

            switch (current) {
                case Init:
                    connectBillingClient();
                    break;
                // Categories waiting to load are started here. Loading is counted before errors,
                // so one category still loading defers the step even if another failed. Only when
                // none is loading or failed does the state become Established.
                case QuerySkus: {
                    int loadingCount = 0;
                    int errorCount = 0;

                    for (SkuLoader category : skuCategories) {
                        if (category.getState() == SkuLoader.SkuLoadState.ToLoad || category.getState() == SkuLoader.SkuLoadState.ToReload) {
                            category.loadSkus();
                        }

                        if (category.getState() == SkuLoader.SkuLoadState.Loading) {
                            ++loadingCount;
                        }

                        if (category.getState() == SkuLoader.SkuLoadState.Error) {
                            ++errorCount;
                        }
                    }

                    if (loadingCount > 0) {
                        if (debugLog) {
                            Log.i(getTag(), loadingCount + " SKU category loading, delay process");
                        }
                        // The state stays QuerySkus, so the loop ends and a later processState
                        // call resumes the step here.
                        break;
                    }

                    if (errorCount > 0) {
                        Log.i(getTag(), "load skus with error");
                        failWith(new Error(Error.PaymentError.BackendInternal, "QuerySkuError"));
                        break;
                    }

                    setState(State.Established);
                    break;
                }
                case Established:
                    if (request != null) {
                        // The state changes before the launch because onPurchasesUpdated ignores
                        // any state other than PurchaseNew.
                        setState(State.PurchaseNew);
                        launchBillingFlow(request);
                        break;
                    }
                    if (debugLog) {
                        Log.i(getTag(), "every thing is done, auto close");
                    }
                    // The explicit return matters: after setting Init, another pass would see a
                    // changed state and reconnect at once.
                    closeConnection();
                    setState(State.Init);
                    return;
                // Closing leaves the state unchanged, so the next pass ends the loop.
                case Successed:
                case Canceled:
                    closeConnection();
                    break;
                case Error:
                    closeConnection();
                    dispatchRequestError(new Error(Error.PaymentError.BackendInternal, "UnknownError"));
                    break;
                default:
                    break;
            }

            last = current;
        }
    }

    public final void connectBillingClient() {
        // The client is created with this object as its purchase listener and with pending
        // purchases enabled.
        if (billingClient == null) {
            BillingClient.Builder builder = BillingClient.newBuilder(context.getApplicationContext());
            builder.setListener(this);
            builder.enablePendingPurchases();
            billingClient = builder.build();
        }

        BillingClient client = billingClient;
        if (client != null) {
            // A ready client skips connecting and goes straight to querying SKUs. Otherwise the onBillingSetupFinished
            // callback moves the state on when setup ends.
            if (!client.isReady()) {
                if (debugLog) {
                    Log.i(getTag(), "BillingClient: not read, begin connect");
                }

                setState(State.Connecting);
                client.startConnection(this);
            } else {
                if (debugLog) {
                    Log.i(getTag(), "BillingClient: already read");
                }

                setState(State.QuerySkus);
            }
        }
    }

    /**
     * endConnection is called only on a ready client, but the reference is dropped either way so
     * that connectBillingClient starts over.
     */
    public final void closeConnection() {
        BillingClient client = this.billingClient;
        if (client != null) {
            if (client.isReady()) {
                if (debugLog) {
                    Log.d(this.getTag(), "closing connection");
                }
                client.endConnection();
            }
        }
        this.billingClient = null;
    }

    /**
     * Sets err only when a request is held, and always leaves request null, so a second dispatch
     * in the same pass reports nothing.
     */
    public final void dispatchRequestError(Error err) {
        PaymentRequest current = request;
        if (current != null) {
            Log.i(getTag(), "dispatchRequestError: err " + err);
            current.setError(err);
        }

        request = null;
    }

    /**
     * Successed is set before the map is reported, so the final processState closes the
     * connection. gpPurchaseToken is always present and gpOrderId only when known. The request
     * reference is not cleared here.
     */
    public final void dispatchSuccess(String orderId, String purchaseToken) {
        setState(State.Successed);
        Map result = MapsKt.mutableMapOf(TuplesKt.to("gpPurchaseToken", purchaseToken));
        if (orderId != null) {
            result.put("gpOrderId", orderId);
        }

        PaymentRequest current = request;
        if (current != null) {
            current.setSuccess(result);
        }

        processState();
    }

    /**
     * The state becomes Error before the error is reported. Callers that need the connection
     * closed call processState afterwards.
     */
    public final void failWith(Error err) {
        setState(State.Error);
        dispatchRequestError(err);
    }

    /**
     * Linear search that returns the first loader with the given category, or null.
     */
    public final SkuLoader findCategory(ProductInfo.Category category) {
        Iterator<SkuLoader> iterator = skuCategories.iterator();

        while (iterator.hasNext()) {
            SkuLoader loader = iterator.next();
            if (loader.getCategory() == category) {
                return loader;
            }
        }
        return null;
    }

    /**
     * Checks run in order: a gpProductId argument, a product category, a loader for that category,
     * the loader in Loaded state, and a SkuDetails under that id. The first check that fails
     * reports its error through dispatchRequestError, which clears the request, and the method
     * returns null.
     */
    public final SkuDetails findSkuDetails(PaymentRequest request) {
        String reqProductId = request.getProgress().getPaymentChannelArg("gpProductId");
        if (reqProductId == null) {
            dispatchRequestError(new Error(Error.PaymentError.OrderData, "Order.NoChannelArg.gpProductId"));
            return null;
        }
        UserOrder.ProductInfo productInfo = request.getProgress().getProductInfo();
        ProductInfo.Category productCategory;
        if (productInfo != null) {
            productCategory = productInfo.getCategory();
        } else {
            productCategory = null;
        }

        if (productCategory == null) {
            dispatchRequestError(new Error(Error.PaymentError.OrderData, "Order.NoProductCategory"));
            return null;
        } else {
            SkuLoader category = findCategory(productCategory);
            if (category == null) {
                dispatchRequestError(new Error(Error.PaymentError.Internal, "NotSupportCategory." + productCategory));
                return null;
            } else if (category.getState() != SkuLoader.SkuLoadState.Loaded) {
                dispatchRequestError(new Error(Error.PaymentError.Internal, "FindSkuInErrorState." + category.getState()));
                return null;
            } else {
                SkuDetails skuDetails = (SkuDetails) category.getSkuDetails().get(reqProductId);
                if (skuDetails == null) {
                    dispatchRequestError(new Error(Error.PaymentError.BackendNoProduct, "Skus." + reqProductId));
                    return null;
                } else {
                    return skuDetails;
                }
            }
        }
    }

    public final BillingClient getBillingClient() {
        return billingClient;
    }

    public final Sdk getSdk() {
        return sdk;
    }

    /**
     * Init, Connecting, QuerySkus and Established are setup steps. Any other state, including
     * Successed, Canceled and Error, counts as active, so the product-info monitor does not
     * restart the machine.
     */
    public final boolean isPurchaseFlowActive() {
        boolean active;
        switch (state) {
            case Init:
            case Connecting:
            case QuerySkus:
            case Established:
                active = false;
                break;
            default:
                active = true;
        }

        return active;
    }

    public final void launchBillingFlow(PaymentRequest request) {
        // null means findSkuDetails has already reported the error on the request.
        SkuDetails skuDetails = this.findSkuDetails(request);
        if (skuDetails != null) {
            PaymentProgress progress = request.getProgress();
            // The store's price replaces the request's payment price whenever the two are not
            // equal.
            Price newPrice = toPrice(skuDetails);
            if (!Intrinsics.areEqual(progress.getPaymentPrice(), newPrice)) {
                progress.setPaymentPrice(newPrice);
            }

            Activity activity = progress.getOpActivity();
            if (activity == null) {
                // This failure and the missing-client one below clear the request but leave the
                // state at PurchaseNew, so a later purchase update is dropped for lack of a
                // request.
                this.dispatchRequestError(new Error(Error.PaymentError.Internal, "NoOpContext"));
            } else {
                if (this.billingClient != null) {
                    BillingFlowParams.Builder paraBuilder = BillingFlowParams.newBuilder();
                    paraBuilder.setSkuDetails(skuDetails);
                    StringBuilder accountId = new StringBuilder();
                    Env env = sdk.getActiveEnv();
                    String envName;
                    if (env != null) {
                        envName = env.readName();
                    } else {
                        envName = null;
                    }

                    if (envName == null) {
                        envName = "";
                    }

                    // The account id is the env name, a '.', then the user id. Env "a" and user 42
                    // give "a.42", and with no active env or env name the result is ".42".
                    paraBuilder.setObfuscatedAccountId(accountId.append(envName).append('.').append(progress.getUserId()).toString());
                    paraBuilder.setObfuscatedProfileId(String.valueOf(progress.getUserLoginType()));
                    BillingResult result = billingClient.launchBillingFlow(activity, paraBuilder.build());
                    Error err = toError(result, "launchBillingFlow");
                    if (err != null) {
                        // A failed launch fails the request and moves to Error, which closes the
                        // connection.
                        this.failWith(err);
                    } else if (debugLog) {
                        Log.i(getTag(), "launchBillingFlow: success");
                    }

                } else {
                    this.dispatchRequestError(new Error(Error.PaymentError.Internal, "NoClient.launchBillingFlow"));
                }
            }
        }
    }

    public final void setState(State state) {
        // Setting the current state again does nothing, so only real transitions are logged.
        if (state != this.state) {
            Log.i(getTag(), "state " + this.state + " => " + state);
            this.state = state;
        }

    }

    public final void startRequest(PaymentRequest request) {
        if (debugLog) {
            Log.i(getTag(), "startRequest: " + request);
        }

        if (!googlePlayInstalled) {
            // The request fails at once and is not held.
            request.setError(new Error(Error.PaymentError.BackendNotInstall, null));
        } else {
            this.request = request;

            // Failed categories retry for this request, while Loaded ones keep their SKUs.
            for (SkuLoader category : skuCategories) {
                if (category.getState() == SkuLoader.SkuLoadState.Error) {
                    category.setState(SkuLoader.SkuLoadState.ToLoad);
                }
            }

            // From Init the machine starts. From a purchase or end state it restarts at Init and
            // reconnects. In Connecting, QuerySkus or Established, the setup already running picks
            // up the new request when it reaches Established.
            switch (this.state) {
                case Init:
                    this.processState();
                    break;
                case PurchaseNew:
                case PurchaseQuery:
                case Successed:
                case Canceled:
                case Error:
                    this.setState(State.Init);
                    this.processState();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Init, Connecting, QuerySkus and Established are setup steps, PurchaseNew and PurchaseQuery
     * wait for billing callbacks, and Successed, Canceled and Error are end states that
     * processState answers by closing the connection.
     */
    public enum State {
        Init,
        Connecting,
        QuerySkus,
        Established,
        PurchaseNew,
        PurchaseQuery,
        Successed,
        Canceled,
        Error;
    }
}
