// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** Holds the native-ad asset type Image (a native ad's icon). */
public abstract class NativeAd {

  public NativeAd() {
  }

  public abstract static class Image {

    public Image() {
    }

    public abstract Drawable getDrawable();
  }
}
