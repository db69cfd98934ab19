// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads;

/** How a native ad's video plays. */
public final class VideoOptions {

  private final boolean startMuted;

  private VideoOptions(Builder builder) {
    this.startMuted = builder.startMuted;
  }

  public static final class Builder {

    private boolean startMuted = true;

    public Builder() {
    }

    public Builder setStartMuted(boolean startMuted) {
      this.startMuted = startMuted;
      return this;
    }

    public VideoOptions build() {
      return new VideoOptions(this);
    }
  }
}
