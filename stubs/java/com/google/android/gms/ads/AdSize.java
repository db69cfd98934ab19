// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads;

/** A banner size in dp; negative values are the SDK's "full width" / "auto height" markers. */
public final class AdSize {

  public static final AdSize BANNER = new AdSize(320, 50);
  public static final AdSize FULL_BANNER = new AdSize(468, 60);
  public static final AdSize LARGE_BANNER = new AdSize(320, 100);
  public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
  public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);
  public static final AdSize SMART_BANNER = new AdSize(-1, -2);
  public static final AdSize FLUID = new AdSize(-3, -4);
  public static final AdSize SEARCH = new AdSize(-3, 0);

  final int width;
  final int height;

  AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
