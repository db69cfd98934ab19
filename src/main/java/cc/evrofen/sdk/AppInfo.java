/*
 * Wraps a native app handle and reads the package name and display name from native code on every
 * call, caching nothing.
 */
package cc.evrofen.sdk;

public final class AppInfo {
    public final long handle;

    public AppInfo(long handle) {
        this.handle = handle;
    }

    public final String getPackageName() {
        return getPackage(this.handle);
    }

    public final String getAppName() {
        return getName(this.handle);
    }

    public final native String getPackage(long nativeHandle);

    public final native String getName(long nativeHandle);
}
