// Stand-in for Facebook Audience Network (com.facebook.ads), whose real code ships as Android dex: only the members this app calls.
package com.facebook.ads;

/** An ad of any format. */
public interface Ad {

  void loadAd();

  void destroy();

  boolean isAdInvalidated();
}
