/*
 * Registers an event callback with native code and subscribes it to event types by ordinal. The
 * constructor wraps the Kotlin function in a Callback whose kept invoke method passes each Event
 * on. Both subscribe and release check nativePtr, so after release subscribe does nothing and a
 * repeated release is skipped.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Monitor {
    public final long sdkPtr;
    public long nativePtr;

    public Monitor(long sdkPtr, Function1<? super Event, Unit> cb) {
        this.sdkPtr = sdkPtr;
        nativePtr = this.create(sdkPtr, new Callback(cb));
    }

    /**
     * Returns this so that several subscriptions can be chained. The int result of subscrib is
     * discarded.
     */
    public final Monitor subscribe(Event.Type type) {
        if (nativePtr != 0L) {
            this.subscrib(sdkPtr, nativePtr, type.ordinal());
        }
        return this;
    }

    public final void release() {
        if (nativePtr != 0L) {
            destory(sdkPtr, nativePtr);
            nativePtr = 0L;
        }
    }

    public static final class Callback {
        public Function1<? super Event, Unit> callback;

        public Callback(Function1<? super Event, Unit> _cb) {
            callback = _cb;
        }

        @Keep
        public final void invoke(Event evt) {
            callback.invoke(evt);
        }
    }

    public final native long create(long sdkPtr, Callback cb);

    public final native int subscrib(long sdkPtr, long nativePtr, int typ);

    public final native void destory(long sdkPtr, long nativePtr);
}
