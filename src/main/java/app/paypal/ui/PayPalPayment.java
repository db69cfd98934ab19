/*
 * Registers a paypal payment backend with the SDK and carries out each request by opening its
 * paypalPayLink URL, either in an external viewer or in PayPalActivity. startRequest stores the
 * request and the code of an activity-result callback. The request completes as a success with
 * paypalPaied=true when that activity returns or when processResult receives a result string.
 * cancelRequest drops it instead. The request and requestCode fields hold the single in-flight
 * payment, and dispatchSuccess clears both.
 */
package app.paypal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.SdkComponent;

import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.PaymentBackend;
import cc.evrofen.sdk.PaymentProgress;
import cc.evrofen.sdk.PaymentRequest;
import cc.evrofen.sdk.Sdk;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.Map;
import java.util.Objects;

public final class PayPalPayment implements SdkComponent {
    /**
     * Null after destory.
     */
    public PaymentBackend backend;
    public PaymentRequest request;
    public final boolean debug;
    /**
     * Code from sdk.addActivityCallback, also passed to startActivityForResult; null whenever no
     * callback is registered.
     */
    public Integer requestCode;
    public final Sdk sdk;
    public final PayPalOpenMode openMode;

    public enum PayPalOpenMode { WebView, External }

    public PayPalPayment(Context context, Sdk mSdk, PayPalOpenMode policy, String backendName, boolean flag) {
        sdk = mSdk;
        openMode = policy;
        debug = flag;
        // The SDK receives three callbacks, for starting, cancelling and a result string; each
        // Kotlin Function1 wrapper only forwards the call and returns Unit.
        backend = mSdk.registerPaymentBackend("paypal", new String[] { "paypalProductId" }, new Function1<PaymentRequest, Unit>() {
            public final void handle(PaymentRequest request) {
                PayPalPayment.this.startRequest(request);
            }

            @Override
            public Unit invoke(PaymentRequest request) {
                handle(request);
                return Unit.INSTANCE;
            }
        }, new Function1<PaymentRequest, Unit>() {
            public final void handle(PaymentRequest request) {
                PayPalPayment.this.cancelRequest(request);
            }

            @Override
            public Unit invoke(PaymentRequest request) {
                handle(request);
                return Unit.INSTANCE;
            }
        }, backendName, new Function1<String, Unit>() {
            public final void handle(String result) {
                PayPalPayment.this.processResult(result);
            }

            @Override
            public Unit invoke(String result) {
                handle(result);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void destory() {
        // Unregisters any pending activity callback before the backend is released.
        clearRequestCode();
        PaymentBackend paymentBackend = backend;
        if (paymentBackend != null) {
            paymentBackend.release();
        }
        backend = null;
    }

    @Override
    public final String getTag() {
        return "PayPal";
    }

    public final void startRequest(PaymentRequest request) {
        if (debug) {
            Log.i(getTag(), "startRequest: " + request);
        }
        // Stored before validation so dispatchError can report to this request when the activity
        // or link is missing.
        this.request = request;
        PaymentProgress progress = request.getProgress();
        Activity opActivity = progress.getOpActivity();
        if (opActivity == null) {
            dispatchError(new Error(Error.PaymentError.Internal, "NoOpContext"));
            return;
        }
        String url = progress.getPaymentChannelArg("paypalPayLink");
        if (url == null) {
            dispatchError(new Error(Error.PaymentError.Internal, "no paypalPayLink"));
            return;
        }
        // The callback nulls requestCode before handling, so the clearRequestCode in
        // dispatchSuccess does not remove it again.
        this.requestCode = this.sdk.addActivityCallback(opActivity, new Function2<Integer, Intent, Unit>() {
            public final void handle(int code, Intent intent) {
                requestCode = null;
                PayPalPayment.this.onActivityResult(code, intent);
            }

            @Override
            public Unit invoke(Integer code, Intent intent) {
                handle(code.intValue(), intent);
                return Unit.INSTANCE;
            }
        });
        Intent intent = null;

        // External sends ACTION_VIEW so any app handling the link opens it; WebView targets
        // PayPalActivity, which loads the same URI.
        switch (openMode) {
            case External:
                intent = new Intent(Intent.ACTION_VIEW);
                break;
            case WebView:
                intent = new Intent(opActivity, PayPalActivity.class);
                break;
        }

        intent.setData(Uri.parse(url));
        opActivity.startActivityForResult(intent, this.requestCode.intValue());
    }

    public final void cancelRequest(PaymentRequest request) {
        // A cancel for a request other than the stored one is logged and ignored, leaving the
        // current payment running.
        if (!Objects.equals(this.request, request)) {
            Log.e(getTag(), "cancelRequest: " + request + ", mismatch");
            return;
        }
        if (this.debug) {
            Log.i(getTag(), "cancelRequest: " + request);
        }
        this.request = null;
        clearRequestCode();
    }

    /**
     * The result string itself is not inspected; any call while a request is pending counts as
     * success.
     */
    public final void processResult(String result) {
        if (this.request == null) {
            Log.e(getTag(), "processResult: no result");
        } else {
            dispatchSuccess();
        }
    }

    public final void clearRequestCode() {
        Integer code = this.requestCode;
        if (code != null) {
            this.sdk.removeActivityCallback(code);
        }
        this.requestCode = null;
    }

    /**
     * The code and data are only logged; coming back from the opened activity completes the
     * request as a success.
     */
    public final void onActivityResult(int code, Intent intent) {
        Log.i(getTag(), "onActivityResult: code=" + code + ", data=" + intent);
        dispatchSuccess();
    }

    public final void dispatchSuccess() {
        // The success payload is the single pair paypalPaied=true.
        Map<String, String> result = MapsKt.mapOf(TuplesKt.to("paypalPaied", "true"));
        PaymentRequest paymentRequest = this.request;
        if (paymentRequest != null) {
            paymentRequest.setSuccess(result);
        }
        this.request = null;
        clearRequestCode();
    }

    /**
     * Reports only to a pending request; the activity callback is not touched, since both calls in
     * startRequest come before one is registered.
     */
    public final void dispatchError(Error err) {
        PaymentRequest request = this.request;
        if (request != null) {
            Log.i(getTag(), "dispatchRequestError: err " + err);
            request.setError(err);
        }
        this.request = null;
    }
}
