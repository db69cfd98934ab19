/*
 * Wraps a native engine handle and a share handle. The constructor asks native code for the
 * engine's client pointer, wraps it in an EngineClient, then calls getShare and discards its
 * result. CmdCallback and SubCallback are holders whose invoke forwards to a Kotlin function
 * stored in their callback field.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class Engine {
    public final long nativeEngine;
    public final long shareHandle;
    public EngineClient client;

    public Engine(long nativeEngine, long shareHandle) {
        this.nativeEngine = nativeEngine;
        this.shareHandle = shareHandle;
        this.client = new EngineClient(nativeEngine, getClient(nativeEngine, shareHandle));
        this.getShare(nativeEngine, shareHandle);
    }

    public enum ConnectionState {
        Unknown,
        Syncing,
        Stoping,
        Stoped,
        Starting,
        Connecting,
        Established,
        WaitingRestart
    }

    public final EngineClient getEngineClient() {
        return this.client;
    }

    public final native long getClient(long self, long sharePtr);

    public static final class CmdCallback {
        /**
         * Must be assigned before invoke is called; a null field makes invoke throw
         * NullPointerException.
         */
        public Function2<Error, Object, Unit> callback;

        @Keep
        public final void invoke(Error error, Object result) {
            this.callback.invoke(error, result);
        }
    }

    public static final class SubCallback {
        public Function2<? super String, Object, Unit> callback;

        @Keep
        public final void invoke(String topic, Object data) {
            this.callback.invoke(topic, data);
        }
    }

    public final native long getShare(long self, long sharePtr);
}
