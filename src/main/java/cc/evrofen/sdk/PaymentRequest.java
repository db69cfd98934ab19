package cc.evrofen.sdk;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * What the engine hands a payment back end; the back end reports success or error once.
 */
@Keep
public final class PaymentRequest {
    public final long sdkPtr;
    public final long ptr;

    public PaymentRequest(long sdkPtr, long ptr) {
        this.sdkPtr = sdkPtr;
        this.ptr = ptr;
    }

    public final PaymentProgress getProgress() {
        // Each call makes a new wrapper around the pointer native code returns, with the same
        // sdkPtr.
        return new PaymentProgress(sdkPtr, getProgressPtr(sdkPtr, ptr));
    }

    /**
     * The result map is sent as parallel key and value arrays.
     */
    public final void setSuccess(Map<String, String> result) {
        // values[i] belongs to keys[i]. A key mapped to null is sent with a null value. A null map
        // throws NullPointerException.
        String[] keys = result.keySet().toArray(new String[0]);
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; ++i)
            values[i] = result.get(keys[i]);
        success(sdkPtr, ptr, keys, values);
    }

    public final void setError(Error e) {
        error(sdkPtr, ptr, e);
    }

    @Override
    public String toString() {
        return "PaymentRequest(" + ptr + ")";
    }

    public final native long getProgressPtr(long sdkPtr, long ptr);

    public final native void success(long sdkPtr, long ptr, String[] keys, String[] values);

    public final native void error(long sdkPtr, long ptr, Error e);
}
