// Stand-in for Facebook Audience Network (com.facebook.ads), whose real code ships as Android dex: only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/** Starts the network; here there is no ad server to reach, so starting only logs. */
public final class AudienceNetworkAds {

  private AudienceNetworkAds() {
  }

  public static void initialize(Context context) {
    Log.i("AudienceNetworkAds", "initialized for " + context.getPackageName());
  }
}
