// Stand-in for Facebook Audience Network (com.facebook.ads), whose real code ships as Android dex: only the members this app calls.
package com.facebook.ads;

/** Receives a rewarded video ad's events. */
public interface RewardedVideoAdListener extends AdListener {

  void onRewardedVideoCompleted();

  void onRewardedVideoClosed();
}
