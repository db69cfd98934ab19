// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads.reward;

/** The reward granted for watching a rewarded video. */
public interface RewardItem {

  String getType();

  int getAmount();
}
