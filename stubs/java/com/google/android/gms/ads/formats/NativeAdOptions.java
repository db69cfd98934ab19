// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/** Options for native ads: the video options. */
public final class NativeAdOptions {

  private final VideoOptions videoOptions;

  private NativeAdOptions(Builder builder) {
    this.videoOptions = builder.videoOptions;
  }

  public static final class Builder {

    private VideoOptions videoOptions;

    public Builder() {
    }

    public Builder setVideoOptions(VideoOptions videoOptions) {
      this.videoOptions = videoOptions;
      return this;
    }

    public NativeAdOptions build() {
      return new NativeAdOptions(this);
    }
  }
}
