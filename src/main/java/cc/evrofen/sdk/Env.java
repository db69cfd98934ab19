/*
 * Forwards each read and apply call to a native method, passing the stored SDK and environment
 * pointers first. Names, product lists, ad configuration, user tags, backend prices and source
 * externals all follow this pattern, with no checks on the Java side.
 */
package cc.evrofen.sdk;

public final class Env {
    public final long sdkPtr;
    public final long envPtr;

    /**
     * The sdk argument is accepted but not kept. Only the two pointers are stored, and both are
     * final.
     */
    public Env(Sdk sdk, long sdkPtr, long envPtr) {
        this.sdkPtr = sdkPtr;
        this.envPtr = envPtr;
    }

    public final long getEnvPtr() {
        return envPtr;
    }

    public final String readName() {
        return getName(sdkPtr, envPtr);
    }

    public final ProductInfo[] readProductInfos() {
        return getProductInfos(sdkPtr, envPtr);
    }

    public final void applyProductBackendPrice(String id, String backend, Price price) {
        updateProductBackendPrice(sdkPtr, envPtr, id, backend, price);
    }

    public final void applySourceExternal(String sourceName, String external) {
        updateSourceExternal(sdkPtr, envPtr, sourceName, external);
    }

    /**
     * The adConfig and tags strings go to native parameters named json. Their format is not
     * checked here.
     */
    public final void applyAdConfig(String adConfig) {
        setAdConfig(sdkPtr, envPtr, adConfig);
    }

    public final void applyExternalUserTags(String tags) {
        setExternalUserTags(sdkPtr, envPtr, tags);
    }

    public final native String getName(long sdkPtr, long envPtr);

    public final native ProductInfo[] getProductInfos(long sdkPtr, long envPtr);

    public final native void setAdConfig(long sdkPtr, long envPtr, String json);

    public final native void setExternalUserTags(long sdkPtr, long envPtr, String json);

    /**
     * The Price object is handed to native code as is, not broken into fields.
     */
    public final native void updateProductBackendPrice(long sdkPtr, long envPtr, String id, String backend, Price price);

    public final native void updateSourceExternal(long sdkPtr, long envPtr, String sourceName, String external);
}
