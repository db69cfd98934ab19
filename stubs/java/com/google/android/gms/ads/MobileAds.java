// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {

  private MobileAds() {
  }

  /** Nothing to set up here: there is no ad server to reach; the app id is only logged. */
  public static void initialize(Context context, String applicationCode) {
    Log.i("Ads", "MobileAds initialized, appId=" + applicationCode);
  }

  public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
    return new PlainRewardedVideoAd(context);
  }

  /**
   * The rewarded video: a load is answered on the main looper; show() puts a plain dialog over the
   * context, and closing that dialog counts as watching the video to its end.
   */
  private static final class PlainRewardedVideoAd implements RewardedVideoAd {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private Dialog dialog;

    PlainRewardedVideoAd(Context context) {
      this.context = context;
    }

    @Override
    public void loadAd(String adUnitId, AdRequest request) {
      // Any non-empty unit id loads without asking an ad server, unlike the real SDK, which can
      // fail to fill.
      handler.post(() -> {
        if (destroyed) {
          return;
        }
        RewardedVideoAdListener l = listener;
        if (adUnitId == null || adUnitId.isEmpty()) {
          if (l != null) {
            l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
          }
          return;
        }
        loaded = true;
        if (l != null) {
          l.onRewardedVideoAdLoaded();
        }
      });
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
      this.listener = listener;
    }

    @Override
    public void show() {
      if (!loaded || destroyed) {
        Log.w("Ads", "The rewarded video ad has not loaded.");
        return;
      }
      loaded = false;
      TextView content = new TextView(context);
      content.setText("Rewarded video ad");
      dialog = new Dialog(context);
      dialog.setContentView(content);
      dialog.setOnDismissListener(d -> {
        dialog = null;
        RewardedVideoAdListener l = listener;
        if (l != null) {
          l.onRewardedVideoCompleted();
          // The reward type and amount are fixed here; the real SDK takes them from the ad unit's
          // reward settings.
          l.onRewarded(new RewardItem() {
            @Override
            public String getType() {
              return "reward";
            }

            @Override
            public int getAmount() {
              return 1;
            }

            @Override
            public String toString() {
              return "RewardItem(reward, 1)";
            }
          });
        }
        l = listener;
        if (l != null) {
          l.onRewardedVideoAdClosed();
        }
      });
      dialog.show();
      RewardedVideoAdListener l = listener;
      if (l != null) {
        l.onRewardedVideoAdOpened();
        l.onRewardedVideoStarted();
      }
    }

    @Override
    public void destroy(Context context) {
      destroyed = true;
      loaded = false;
      Dialog shown = dialog;
      if (shown != null) {
        shown.dismiss();
      }
    }
  }
}
