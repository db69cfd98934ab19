// Stand-in for Facebook Audience Network (com.facebook.ads), whose real code ships as Android dex: only the members this app calls.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/** How every ad format answers a load: later on the main looper, an empty placement id failing. */
final class LoadAnswer {
  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  private LoadAnswer() {
  }

  static void post(Ad ad, String placementId, Supplier<? extends AdListener> listener, Runnable loaded) {
    MAIN.post(() -> {
      if (ad.isAdInvalidated()) {
        return;
      }
      if (placementId == null || placementId.isEmpty()) {
        AdListener l = listener.get();
        if (l != null) {
          l.onError(ad, new AdError(AdError.INTERNAL_ERROR_CODE, "Invalid placement id"));
        }
        return;
      }
      loaded.run();
    });
  }
}
