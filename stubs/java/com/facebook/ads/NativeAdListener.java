// Stand-in for Facebook Audience Network (com.facebook.ads), whose real code ships as Android dex: only the members this app calls.
package com.facebook.ads;

/** Receives a native ad's events. */
public interface NativeAdListener extends AdListener {

  void onMediaDownloaded(Ad ad);
}
