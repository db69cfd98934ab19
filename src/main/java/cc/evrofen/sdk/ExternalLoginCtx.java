/*
 * Holds the Activity that an external login runs against, and keeps the class name through
 * shrinking with @Keep.
 */
package cc.evrofen.sdk;

import android.app.Activity;

import androidx.annotation.Keep;

@Keep
public final class ExternalLoginCtx {
    private final Activity activity;

    public ExternalLoginCtx(Activity activity) {
        this.activity = activity;
    }

    public final Activity getActivity() {
        return activity;
    }
}
