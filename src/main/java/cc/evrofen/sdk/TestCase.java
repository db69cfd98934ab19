package cc.evrofen.sdk;

import androidx.annotation.Keep;

import org.json.JSONObject;

/**
 * One run of a TestType; the runner reports its result here.
 */
@Keep
public final class TestCase {
    public final long sdkPtr;
    public final long ptr;

    public TestCase(long sdkPtr, long ptr) {
        this.sdkPtr = sdkPtr;
        this.ptr = ptr;
    }

    public final void success(JSONObject result) {
        // The result is sent as its JSON text. A null result throws NullPointerException.
        setSuccess(sdkPtr, ptr, result.toString());
    }

    public final native void setSuccess(long sdkPtr, long ptr, String result);
}
