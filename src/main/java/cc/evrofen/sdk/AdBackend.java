/*
 * Connects one named ad backend to the native SDK. The constructor registers it natively under the
 * SDK handle with its supported types. Native code then drives it through backendInit, backendLoad
 * and adLoad, each of which forwards to a callback given at construction. release removes it from
 * the SDK's backend collection and frees the native side once.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class AdBackend {
    public final Sdk sdk;

    public final String adName;

    public final Function1<JSONObject, Unit> backendInitCallback;

    public final Function0<Unit> backendLoadCallback;

    public final Function1<AdRequest, AdResource> adLoadCallback;

    /**
     * Zero means no native backend exists; release sets it to zero, after which release and
     * notifyLoadSuccess skip their native calls.
     */
    public long nativeHandle;

    public AdBackend(Sdk sdk, String name, String[] supportTypes,
                     Function1<? super JSONObject, Unit> mBackendInit,
                     Function0<Unit> mBackendLoad,
                     Function1<? super AdRequest, ? extends AdResource> mAdLoad) {
        this.sdk = sdk;
        this.adName = name;
        // The casts drop the wildcards so the callbacks can be stored with exact parameter types;
        // they are unchecked.
        this.backendInitCallback = (Function1<JSONObject, Unit>) mBackendInit;
        this.backendLoadCallback = mBackendLoad;
        this.adLoadCallback = (Function1<AdRequest, AdResource>) mAdLoad;
        this.nativeHandle = create(sdk.getNativeHandle(), name, supportTypes);
    }

    public final void release() {
        sdk.getAdBackends().remove(this);

        if (0 != nativeHandle) {
            destory(sdk.getNativeHandle(), nativeHandle);
            nativeHandle = 0;
        }
    }

    @Keep
    public final AdResource adLoad(AdRequest request) {
        return adLoadCallback.invoke(request);
    }

    public final void notifyLoadSuccess() {
        if (0 != nativeHandle) {
            setLoadSuccess(sdk.getNativeHandle(), nativeHandle);
        }
    }

    @Keep
    public final void backendInit(JSONObject config) {
        backendInitCallback.invoke(config);
    }

    @Keep
    public final void backendLoad() {
        backendLoadCallback.invoke();
    }

    public final native long create(long sdk, String adName, String[] supportTypes);

    public final native void destory(long sdk, long nativeHandle);

    public final native void setLoadSuccess(long sdk, long nativeHandle);
}
