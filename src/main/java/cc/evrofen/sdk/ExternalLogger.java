/*
 * Bridges a named native logger to Kotlin callbacks. The constructor stores the callbacks, then
 * creates the native logger and keeps its pointer. The @Keep methods forward event, user id, user
 * property and performance-trace calls straight to the matching callback. release removes the
 * logger from the Sdk's collection and destroys the native logger at most once.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import org.json.JSONObject;

public final class ExternalLogger {
    public final Sdk _sdk;
    public final Function2<String, JSONObject, Unit> _sendEvent;
    public final Function1<String, Unit> _setUserId;
    public final Function2<String, String, Unit> _setUserProperty;
    public final Function2<String, Sdk.HttpMethod, Object> _perfHttpBegin;
    public final Function3<Object, Error, Integer, Unit> _perfHttpCommit;
    public final Function2<String, JSONObject, Object> _perfTraceBegin;
    public final Function2<Object, JSONObject, Unit> _perfTraceCommit;
    public long logger_ptr;

    /**
     * The unchecked casts only drop the wildcard bounds so the fields can be invoked directly. No
     * conversion happens.
     */
    @SuppressWarnings("unchecked")
    public ExternalLogger(Sdk _sdk, String name,
            Function2<? super String, ? super JSONObject, Unit> _sendEvent,
            Function1<? super String, Unit> _setUserId,
            Function2<? super String, ? super String, Unit> _setUserProperty,
            Function2<? super String, ? super Sdk.HttpMethod, ? extends Object> _perfHttpBegin,
            Function3<Object, ? super Error, ? super Integer, Unit> _perfHttpCommit,
            Function2<? super String, ? super JSONObject, ? extends Object> _perfTraceBegin,
            Function2<Object, ? super JSONObject, Unit> _perfTraceCommit) {
        this._sdk = _sdk;
        this._sendEvent = (Function2<String, JSONObject, Unit>) _sendEvent;
        this._setUserId = (Function1<String, Unit>) _setUserId;
        this._setUserProperty = (Function2<String, String, Unit>) _setUserProperty;
        this._perfHttpBegin = (Function2<String, Sdk.HttpMethod, Object>) _perfHttpBegin;
        this._perfHttpCommit = (Function3<Object, Error, Integer, Unit>) _perfHttpCommit;
        this._perfTraceBegin = (Function2<String, JSONObject, Object>) _perfTraceBegin;
        this._perfTraceCommit = (Function2<Object, JSONObject, Unit>) _perfTraceCommit;
        // createLogger runs after every callback field is assigned, so the fields are already set
        // if native code calls back while the logger is being created.
        logger_ptr = createLogger(_sdk.getNativeHandle(), name);
    }

    /**
     * Removal from the Sdk collection happens on every call. The native destroy runs only while
     * logger_ptr is non-zero, and zeroing it makes a second release skip it.
     */
    public final void release() {
        _sdk.getExternalLoggers().remove(this);
        if (logger_ptr != 0L) {
            destoryLogger(_sdk.getNativeHandle(), logger_ptr);
            logger_ptr = 0L;
        }
    }

    public final native long createLogger(long sdkPtr, String name);

    public final native void destoryLogger(long sdkPtr, long loggerPtr);

    @Keep
    public final void logEvent(String evt, JSONObject kv) {
        _sendEvent.invoke(evt, kv);
    }

    @Keep
    public final void setUserId(String uid) {
        _setUserId.invoke(uid);
    }

    @Keep
    public final void setUserProperty(String name, String value) {
        _setUserProperty.invoke(name, value);
    }

    @Keep
    public final Object perfHttpBegin(String url, int method) {
        // method is read as an Sdk.HttpMethod ordinal, so an out-of-range int throws
        // ArrayIndexOutOfBoundsException before the callback runs.
        return _perfHttpBegin.invoke(url, Sdk.HttpMethod.values()[method]);
    }

    /**
     * stat is boxed to Integer to match the Function3 type. ctx is passed through untouched.
     */
    @Keep
    public final void perfHttpCommit(Object ctx, Error e, int stat) {
        _perfHttpCommit.invoke(ctx, e, stat);
    }

    @Keep
    public final Object perfTraceBegin(String name, JSONObject opt) {
        return _perfTraceBegin.invoke(name, opt);
    }

    @Keep
    public final void perfTraceCommit(Object ctx, JSONObject opt) {
        _perfTraceCommit.invoke(ctx, opt);
    }
}
