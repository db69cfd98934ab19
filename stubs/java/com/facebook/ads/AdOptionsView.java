// Stand-in for Facebook Audience Network (com.facebook.ads), whose real code ships as Android dex: only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The AdChoices mark of a native ad. */
public class AdOptionsView extends LinearLayout {

  public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
    super(context);
    TextView mark = new TextView(context);
    mark.setText("AdChoices");
    addView(mark);
  }
}
