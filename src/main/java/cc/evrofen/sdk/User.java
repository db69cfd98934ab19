package cc.evrofen.sdk;

import android.app.Activity;

import androidx.annotation.Keep;

/**
 * The engine's current user; every read and write goes to native code through the two handles.
 */
public final class User {
    public final Sdk sdk;
    /**
     * userPtr is fixed. The SDK handle is read from sdk on each call, not cached.
     */
    public final long userPtr;

    public User(Sdk sdk, long userPtr) {
        this.sdk = sdk;
        this.userPtr = userPtr;
    }

    @Keep
    public enum ValidateState {
        Init,
        Validating,
        Success,
        Fail,
    }

    @Keep
    public enum LoginType {
        Device,
        Email,
        Phone,
        External,
    }

    /**
     * The country the user picked for the VPN.
     */
    @Keep
    public static final class Selection {
        public final String countryCode;

        public Selection(String countryCode) {
            this.countryCode = countryCode;
        }

        public final String getCountryCode() {
            return countryCode;
        }
    }

    public final boolean isExpectEnable() {
        return getExpectEnable(sdk.getNativeHandle(), userPtr);
    }

    /**
     * Tells the engine whether the user wants the VPN on; the engine then opens or closes the
     * device through Agent.
     */
    public final void setExpectEnable(boolean expectEnable) {
        updateExpectEnable(sdk.getNativeHandle(), userPtr, expectEnable);
    }

    public final String getUserId() {
        return getId(sdk.getNativeHandle(), userPtr);
    }

    public final Selection getSelection() {
        String country = getSelectionCountry(sdk.getNativeHandle(), userPtr);
        // A null country from the engine gives a null Selection, never one with a null code.
        return country == null ? null : new Selection(country);
    }

    /**
     * A zero operation handle means the engine knows no such source, and null is returned.
     */
    public final Operation loginExternalAccount(String source, boolean forceGaint, Activity activity) {
        // bind is false, so this is a login, and ExternalLoginCtx carries the activity to native
        // code.
        return toOperation(externalLogin(sdk.getNativeHandle(), userPtr, source, forceGaint, false,
                new ExternalLoginCtx(activity)));
    }

    public final Operation bindExternalAccount(String source, boolean forceGaint, Activity activity) {
        // This is loginExternalAccount with bind true. A zero handle likewise gives null.
        return toOperation(externalLogin(sdk.getNativeHandle(), userPtr, source, forceGaint, true,
                new ExternalLoginCtx(activity)));
    }

    /**
     * Creates a new payment progress; null when the engine could not create one.
     */
    public final PaymentProgress getPaymentProgress() {
        // Each call asks the engine to create a progress. To reach an existing one, pass its
        // getLocalId to getPaymentProgressByLocalId.
        return toProgress(createPaymentProgress(sdk.getNativeHandle(), userPtr));
    }

    public final PaymentProgress getPaymentProgressByLocalId(int localId) {
        // A zero pointer means the engine has no progress with that local id, so null is returned.
        return toProgress(findPaymentProgress(sdk.getNativeHandle(), userPtr, localId));
    }

    private Operation toOperation(long handle) {
        // The Operation takes the SDK handle current at creation.
        return handle == 0L ? null : new Operation(sdk.getNativeHandle(), handle, false);
    }

    private PaymentProgress toProgress(long ptr) {
        return ptr == 0L ? null : new PaymentProgress(sdk.getNativeHandle(), ptr);
    }

    public final native boolean getExpectEnable(long sdkPtr, long userPtr);

    public final native void updateExpectEnable(long sdkPtr, long userPtr, boolean expectEnable);

    public final native String getId(long sdkPtr, long userPtr);

    public final native String getSelectionCountry(long sdkPtr, long userPtr);

    public final native long externalLogin(long sdkPtr, long userPtr, String source, boolean forceGaint,
                                           boolean bind, ExternalLoginCtx ctx);

    public final native long createPaymentProgress(long sdkPtr, long userPtr);

    public final native long findPaymentProgress(long sdkPtr, long userPtr, int localId);
}
