// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads;

/**
 * Controls a native ad's video. The ads of this stand-in carry plain content and no video, so the
 * controller has no video content and its callbacks are only kept.
 */
public final class VideoController {

  private VideoLifecycleCallbacks callbacks;

  public VideoController() {
  }

  public boolean hasVideoContent() {
    return false;
  }

  public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  public abstract static class VideoLifecycleCallbacks {

    public VideoLifecycleCallbacks() {
    }

    public void onVideoEnd() {
    }
  }
}
