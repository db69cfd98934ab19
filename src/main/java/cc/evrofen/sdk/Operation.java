/*
 * Holds an SDK pointer and a timeout handle, and sets the timeout in native code. withTimeout
 * returns this so it can be chained. The nested Callback passes its stored Operation to a Kotlin
 * function.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Operation {
    public final long sdkPtr;
    public long timeoutHandle;

    public Operation(long sdkPtr, long timeoutHandle, boolean keep /* unused */) {
        this.sdkPtr = sdkPtr;
        this.timeoutHandle = timeoutHandle;
    }

    /**
     * Callback has no constructor. Both fields must be assigned before invoke, otherwise
     * callback.invoke throws NullPointerException.
     */
    public static final class Callback {
        public Function1<? super Operation, Unit> callback;
        public Operation operation;

        @Keep
        public final void invoke() {
            callback.invoke(operation);
        }
    }

    public final long getHandle() {
        return timeoutHandle;
    }

    public final Operation withTimeout(int millis) {
        setTimeout(sdkPtr, timeoutHandle, millis);
        return this;
    }

    public final native void setTimeout(long sdkPtr, long timeoutHandle, int millis);
}
