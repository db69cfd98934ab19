// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/** A rewarded video ad; instances come from MobileAds.getRewardedVideoAdInstance. */
public interface RewardedVideoAd {

  void loadAd(String adUnitId, AdRequest adRequest);

  void setRewardedVideoAdListener(RewardedVideoAdListener listener);

  void show();

  void destroy(Context context);
}
