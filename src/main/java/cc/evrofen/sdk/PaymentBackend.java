/*
 * Registers a named payment backend with native code and forwards native requests to Kotlin
 * callbacks that start or cancel a payment or handle a result string. The constructor stores the
 * callbacks before creating the native backend, so they are in place if native code calls back
 * during creation. reportError passes an Error to the native backend through nativePtr. release
 * removes the backend from the Sdk's collection and destroys the native side at most once, zeroing
 * nativePtr.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PaymentBackend {
    public final Sdk _sdk;
    public final String name;
    public final Function1<PaymentRequest, Unit> mPaymentStart;
    public final Function1<PaymentRequest, Unit> mPaymentCancel;
    public final Function1<String, Unit> resultCallback;
    public long nativePtr;

    @SuppressWarnings("unchecked")
    public PaymentBackend(Sdk _sdk, String name, String[] argNames, Function1<? super PaymentRequest, Unit> mPaymentStart,
            Function1<? super PaymentRequest, Unit> mPaymentCancel, String extra,
            Function1<? super String, Unit> resultCallback) {
        this._sdk = _sdk;
        this.name = name;
        this.mPaymentStart = (Function1<PaymentRequest, Unit>) mPaymentStart;
        this.mPaymentCancel = (Function1<PaymentRequest, Unit>) mPaymentCancel;
        this.resultCallback = (Function1<String, Unit>) resultCallback;
        nativePtr = create(_sdk.getNativeHandle(), name, argNames, extra);
    }

    public final void release() {
        _sdk.getPaymentBackends().remove(this);
        if (nativePtr != 0L) {
            destory(_sdk.getNativeHandle(), nativePtr);
            nativePtr = 0L;
        }
    }

    public final void reportError(Error e) {
        setError(_sdk.getNativeHandle(), nativePtr, e);
    }

    @Keep
    public final void paymentStart(PaymentRequest req) {
        mPaymentStart.invoke(req);
    }

    @Keep
    public final void paymentCancel(PaymentRequest req) {
        mPaymentCancel.invoke(req);
    }

    @Keep
    public final void processResult(String result) {
        // A null resultCallback silently drops results. The start and cancel callbacks have no
        // such check and throw if null.
        if (resultCallback != null) {
            resultCallback.invoke(result);
        }
    }

    public final native void setError(long sdkPtr, long ptr, Error e);

    public final native long create(long sdkPtr, String name, String[] argNames, String extra);

    public final native void destory(long sdkPtr, long ptr);
}
