// Stand-in for Facebook Audience Network (com.facebook.ads), whose real code ships as Android dex: only the members this app calls.
package com.facebook.ads;

/** A banner size in dp; width -1 means the full width of the parent. */
public final class AdSize {

  public static final AdSize BANNER_320_50 = new AdSize(320, 50);
  public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
  public static final AdSize BANNER_HEIGHT_90 = new AdSize(-1, 90);
  public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(-1, 250);

  final int width;
  final int height;

  private AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
