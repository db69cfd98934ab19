/*
 * Application class that, once the SDK is ready, constructs the payment, login and ad plugins. It
 * answers popup and ad permission checks by trying to open this app's store page. Both checks
 * return whether a store page was opened, so a true answer always comes with an activity launch.
 */
package cc.lansadex.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import admob.nativead.AdmobPlugin;

import app.ads.facebook.AdPlugin;

import sdk.login.facebook.FacebookLogin;

import sdk.login.google.GoogleLogin;

import app.googlepay.sku.GooglePayChannel;

import app.paypal.ui.PayPalPayment;
import app.paypal.ui.PayPalPayment.PayPalOpenMode;

import app.host.SdkApplication;

import cc.evrofen.sdk.Sdk;

public final class AppEx extends SdkApplication {
    @Override
    public boolean isPopupAllowed(Activity activity) {
        return launchStore(activity);
    }

    @Override
    public boolean isAdAllowed(Activity activity) {
        return launchStore(activity);
    }

    @Override
    public void onSdkReady(Sdk sdk) {
        // The plugin objects are not kept here; each receives this application and the SDK.
        new GooglePayChannel(this, sdk, true);
        new PayPalPayment(this, sdk, PayPalOpenMode.External,
                "clientapp://pay.example/payments/result", true);
        new GoogleLogin(this, sdk, true,
                "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com");
        new FacebookLogin(this, sdk, true);
        new AdPlugin(this, sdk, true);
        new AdmobPlugin(this, sdk, true);
    }

    public final boolean launchStore(Activity activity) {
        PackageManager pm = getPackageManager();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setPackage("com.android.vending");
        String packageUrl = "market://details?id=" + getPackageName();
        marketIntent.setData(Uri.parse(packageUrl));
        // First tries the store app through its market scheme; resolveActivity returns null when
        // nothing can handle the intent.
        if (null != marketIntent.resolveActivity(pm)) {
            activity.startActivity(marketIntent);
            return true;
        }

        String storeWebUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // Falls back to the web page on the same intent with the package cleared, so any handler
        // such as a browser may open it; returns false when neither resolves.
        if (null != marketIntent
                .setPackage(null)
                .setData(Uri.parse(storeWebUrl))
                .resolveActivity(pm)) {
            activity.startActivity(marketIntent);
            return true;
        }

        return false;
    }
}
