// Stand-in for Facebook Audience Network (com.facebook.ads), whose real code ships as Android dex: only the members this app calls.
package com.facebook.ads;

/** Receives an ad's events. */
public interface AdListener {

  void onError(Ad ad, AdError adError);

  void onAdLoaded(Ad ad);

  void onAdClicked(Ad ad);

  void onLoggingImpression(Ad ad);
}
