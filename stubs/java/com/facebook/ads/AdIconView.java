// Stand-in for Facebook Audience Network (com.facebook.ads), whose real code ships as Android dex: only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;

/** Shows a native ad's icon once the ad is registered with it. */
public class AdIconView extends MediaView {

  public AdIconView(Context context) {
    super(context);
  }

  public AdIconView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
