/*
 * Wraps a native test type registered under a name: the constructor stores the Kotlin callbacks
 * and creates the native object, whose pointer stays in nativePtr until destroy. The engine then
 * calls createCase and execCase, which only forward to the callbacks; the value createCase returns
 * is what execCase later receives.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * A kind of external test the engine can run; the engine calls createCase with a case's config
 * and execCase with what createCase returned.
 */
public final class TestType {
    public final Sdk sdk;
    public final Function1<JSONObject, ?> createCaseCallback;
    public final Function2<TestCase, Object, Unit> execCaseCallback;
    public long nativePtr;

    @SuppressWarnings("unchecked")
    public TestType(Sdk sdk, String name, Function1<? super JSONObject, ?> createCase,
                    Function2<? super TestCase, Object, Unit> execCase) {
        this.sdk = sdk;
        // The unchecked casts only narrow the wildcard types so invoke can take them.
        this.createCaseCallback = (Function1<JSONObject, ?>) createCase;
        this.execCaseCallback = (Function2<TestCase, Object, Unit>) execCase;
        nativePtr = create(sdk.getNativeHandle(), name);
    }

    public final void destroy() {
        // Zeroing nativePtr below makes a second destroy do nothing.
        if (nativePtr != 0L) {
            destory(sdk.getNativeHandle(), nativePtr);
            nativePtr = 0L;
        }
    }

    @Keep
    public final Object createCase(JSONObject config) {
        return createCaseCallback.invoke(config);
    }

    @Keep
    public final void execCase(TestCase testCase, Object value) {
        execCaseCallback.invoke(testCase, value);
    }

    public final native long create(long sdkPtr, String name);

    public final native void destory(long sdkPtr, long ptr);
}
