package cc.evrofen.sdk;

import android.app.Activity;

import androidx.annotation.Keep;

/**
 * A purchase the user is making: the chosen product and payment, and the order it leads to. The
 * state lives in native code; this object only holds the handles.
 */
public final class PaymentProgress {
    /**
     * sdkPtr is the engine's handle and ptr this progress's. Both are passed unchanged to every
     * native call.
     */
    public final long sdkPtr;
    public final long ptr;

    public PaymentProgress(long sdkPtr, long ptr) {
        this.sdkPtr = sdkPtr;
        this.ptr = ptr;
    }

    @Keep
    public enum OrderState {
        Init,
        Paying,
        Success,
        Error,
    }

    public final int getLocalId() {
        return getLocalId(sdkPtr, ptr);
    }

    public final UserOrder.ProductInfo getProductInfo() {
        return getProduct(sdkPtr, ptr);
    }

    /**
     * An argument of the chosen payment, e.g. gpProductId; null when the payment has none.
     */
    public final String getPaymentChannelArg(String name) {
        return getChannelArg(sdkPtr, ptr, name);
    }

    public final Price getPaymentPrice() {
        return getPrice(sdkPtr, ptr);
    }

    public final void setPaymentPrice(Price price) {
        setPrice(sdkPtr, ptr, price);
    }

    public final Activity getOpActivity() {
        // A non-null object that is not an Activity throws ClassCastException here. Null passes
        // through.
        return (Activity) getActivity(sdkPtr, ptr);
    }

    public final String getUserId() {
        return getUser(sdkPtr, ptr);
    }

    public final User.LoginType getUserLoginType() {
        // The native int is an ordinal into LoginType, so the enum order must match the engine's.
        // A value out of range throws ArrayIndexOutOfBoundsException.
        return User.LoginType.values()[getLoginType(sdkPtr, ptr)];
    }

    /**
     * Hands the payment to its back end; with needWait an Operation is returned that settles with
     * the payment, else null.
     */
    public final Operation go(boolean needWait, Activity activity) {
        long handle = start(sdkPtr, ptr, needWait, activity);
        // A zero handle gives null rather than an Operation.
        return handle == 0L ? null : new Operation(sdkPtr, handle, false);
    }

    public final void payAgain(Activity activity) {
        // This is the same native start as go without waiting; any handle it returns is dropped.
        start(sdkPtr, ptr, false, activity);
    }

    public final native int getLocalId(long sdkPtr, long ptr);

    public final native UserOrder.ProductInfo getProduct(long sdkPtr, long ptr);

    public final native String getChannelArg(long sdkPtr, long ptr, String name);

    public final native Price getPrice(long sdkPtr, long ptr);

    public final native void setPrice(long sdkPtr, long ptr, Price price);

    public final native Object getActivity(long sdkPtr, long ptr);

    public final native String getUser(long sdkPtr, long ptr);

    public final native int getLoginType(long sdkPtr, long ptr);

    public final native long start(long sdkPtr, long ptr, boolean needWait, Object activity);
}
